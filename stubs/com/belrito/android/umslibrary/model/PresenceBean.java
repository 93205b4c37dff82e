// Small stand-in for the maker's messaging (UMS) library class com.belrito.android.umslibrary.model.PresenceBean:
// one user's presence (plain, Gson-readable bean). showValue is the presence "show" value.
package com.belrito.android.umslibrary.model;

public class PresenceBean {

    public enum PresenceState {
        PRESENCE_OFFLINE, PRESENCE_PENDING
    }

    private String showValue;
    private String status;
    private String location;
    /** When the presence expires, as the server sends it. */
    private String expTime;

    public PresenceBean(String showValue) {
        this.showValue = showValue;
    }

    public String getShowValue() {
        return showValue;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getExpTime() {
        return expTime;
    }
}

// Small stand-in for the maker's messaging (UMS) library class com.belrito.android.umslibrary.model.VCardBean:
// a user's vCard; confCall is "confId;confPin".
package com.belrito.android.umslibrary.model;

public class VCardBean {

    private String confCall;

    public String getConfCall() {
        return confCall;
    }

    public void setConfCall(String confCall) {
        this.confCall = confCall;
    }
}

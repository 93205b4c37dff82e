// Small stand-in for the Cisco SDK type com.cisco.uc.Presence: one contact's presence as the SDK reports it.
package com.cisco.uc;

public class Presence {

    private final String contactId;
    private final String status;

    public Presence(String contactId, String status) {
        this.contactId = contactId;
        this.status = status;
    }

    public String getContactId() {
        return contactId;
    }

    public String getStatus() {
        return status;
    }
}

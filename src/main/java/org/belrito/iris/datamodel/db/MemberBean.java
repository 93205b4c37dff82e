/*
 * Holds one member's contact address, set once in the constructor and only read back afterwards;
 * MessageBean keeps lists of these for group conversations.
 */
package org.belrito.iris.datamodel.db;

import java.io.Serializable;

/** A member of a group alias, alert or broadcast conversation. */
public class MemberBean implements Serializable {

    private String contactAddress;

    public MemberBean(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public String getContactAddress() {
        return contactAddress;
    }
}

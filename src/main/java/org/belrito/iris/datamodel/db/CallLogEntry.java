/*
 * Value holder built once through its constructor; its fields have no setters, so an entry read
 * from IrisDatabase does not change.
 */
package org.belrito.iris.datamodel.db;

/** A stored call-log row: the number and username of the other party and the name to show. */
public class CallLogEntry {

    private String number;
    private String username;
    private String displayName;

    public CallLogEntry(String number, String username, String displayName) {
        this.number = number;
        this.username = username;
        this.displayName = displayName;
    }

    public String getNumber() {
        return number;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }
}

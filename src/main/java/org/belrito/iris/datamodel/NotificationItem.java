/*
 * Immutable value: all three fields are final and set only by the constructor, so an item never
 * changes after it is built.
 */
package org.belrito.iris.datamodel;

/** An in-app notification: its type code (1008 password expiry, 1018 token expiry, 1019 direct calling), text and time. */
public class NotificationItem {

    private final int type;
    private final String text;
    private final long timeMillis;

    public NotificationItem(int type, String text, long timeMillis) {
        this.type = type;
        this.text = text;
        this.timeMillis = timeMillis;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public long getTimeMillis() {
        return timeMillis;
    }
}

/*
 * Immutable DataModel subtype: the notification code travels as the DataModel kind code, so
 * getType() returns it, and the message and time are final.
 */
package org.belrito.iris.datamodel;

/**
 * An in-app notification shown in the drawer and the sliding notification panel. The type is the
 * notification code (for example 1012 or 1018, which the user can close).
 */
public class NotificationModel extends DataModel {

    private final String message;
    private final long time;

    public NotificationModel(int type, String message, long time) {
        super(type);
        this.message = message;
        this.time = time;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}

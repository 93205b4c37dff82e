/*
 * Holds at most one notification per type, in the order the types were last added, plus a set of
 * disabled types. A disabled type's item is hidden from counts and lists but not removed. Every
 * change calls the registered Runnables on the caller's thread while this store's lock is held.
 */
package org.belrito.iris.managers;

import org.belrito.iris.datamodel.NotificationItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The in-app notifications: at most one per type; a disabled type is kept but not counted. */
public class NotificationStore {

    private static final NotificationStore instance = new NotificationStore();
    private final Map<Integer, NotificationItem> items = new LinkedHashMap<>();
    private final Set<Integer> disabledTypes = new HashSet<>();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();

    public static NotificationStore getInstance() {
        return instance;
    }

    /** Replaces an earlier notification of the same type and enables the type again. */
    public synchronized void addNotification(NotificationItem item) {
        // Removing first moves the type to the end, because a plain put on a LinkedHashMap keeps
        // an existing key's old place. Example: types 1 and 2 are stored, then 1 is added again,
        // giving the order 2, 1.
        items.remove(item.getType());
        items.put(item.getType(), item);
        disabledTypes.remove(item.getType());
        fireChanged();
    }

    public synchronized void setEnabled(int type, boolean enabled) {
        if (enabled) {
            disabledTypes.remove(type);
        } else {
            // A type with no item can be disabled too; the setting holds until addNotification or
            // setEnabled(true) clears it.
            disabledTypes.add(type);
        }
        // Listeners fire even when the call changed nothing.
        fireChanged();
    }

    public synchronized int getUnreadCount() {
        int count = 0;
        for (Integer type : items.keySet()) {
            if (!disabledTypes.contains(type)) {
                count++;
            }
        }
        return count;
    }

    /** The counted (enabled) notifications, oldest first (used by NotificationController). */
    public synchronized List<NotificationItem> getNotifications() {
        List<NotificationItem> list = new ArrayList<>();
        for (NotificationItem item : items.values()) {
            if (!disabledTypes.contains(item.getType())) {
                list.add(item);
            }
        }
        return list;
    }

    /** Runs after every change of the store. */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    private void fireChanged() {
        for (Runnable listener : changeListeners) {
            // Listeners run under this store's lock. Java locks are reentrant, so a listener that
            // reads back through the synchronized getters, as NotificationController does, does
            // not block.
            listener.run();
        }
    }
}

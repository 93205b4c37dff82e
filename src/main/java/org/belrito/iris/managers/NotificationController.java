/*
 * Presents NotificationStore's enabled notifications as NotificationModel objects and pushes the
 * newest one to ActivityCallback listeners. The single instance subscribes to the store when it is
 * built. From then on, every store change runs onStoreChanged, which rebuilds the list and calls
 * each listener.
 */
package org.belrito.iris.managers;

import org.belrito.iris.callbacks.ActivityCallback;
import org.belrito.iris.datamodel.NotificationItem;
import org.belrito.iris.datamodel.NotificationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The in-app notifications of NotificationStore as the drawer shows them. After each change
 * the listeners get the newest notification, or null when none is left.
 */
public class NotificationController {
    private static final NotificationController INSTANCE = new NotificationController();

    private final List<ActivityCallback> listeners = new CopyOnWriteArrayList<>();

    private NotificationController() {
        // Subscribed once, for the single instance; the subscription is never removed.
        NotificationStore.getInstance().addChangeListener(this::onStoreChanged);
    }

    public static NotificationController getInstance() {
        return INSTANCE;
    }

    public int getCount() {
        return NotificationStore.getInstance().getUnreadCount();
    }

    /** Oldest first. */
    public List<NotificationModel> getNotifications() {
        List<NotificationModel> list = new ArrayList<>();
        for (NotificationItem item : NotificationStore.getInstance().getNotifications()) {
            list.add(new NotificationModel(item.getType(), item.getText(), item.getTimeMillis()));
        }
        return list;
    }

    public void addListener(ActivityCallback listener) {
        // The contains check keeps a listener added twice from being called twice per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void onStoreChanged() {
        List<NotificationModel> notifications = getNotifications();
        // The store returns items oldest first, so the last is the newest. When the last enabled
        // item is disabled, listeners get null.
        NotificationModel newest = notifications.isEmpty() ? null : notifications.get(notifications.size() - 1);
        for (ActivityCallback listener : listeners) {
            listener.onNotification(newest);
        }
    }
}

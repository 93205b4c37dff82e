/*
 * Keeps chat messages in memory grouped by window id, mirrors saves and deletions into IrisApp's
 * database, and tracks unread counts per window. Keyed ContentObservers are told of each change
 * with a URI ending in the window id. All map access is guarded by the instance's own lock: writes
 * change state inside the lock and notify after leaving it, copying the observer list first.
 * saveMessage fills in the sender flag, window id and contact id before filing a message, so later
 * reads by window see those fields set.
 */
package org.belrito.iris.managers;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.text.TextUtils;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.IrisDatabase;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.util.IrisUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the conversations (messages grouped by window id, also written to IrisApp's database) and
 * their unread counts, and tells the registered observers when they change.
 */
public class ConversationStore {

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static ConversationStore instance;

    /**
     * A LinkedHashMap, so getConversations lists windows in the order they were first saved to.
     */
    private final Map<String, List<MessageBean>> windows = new LinkedHashMap<>();
    private final Map<String, Integer> unreadCounts = new HashMap<>();
    /**
     * One observer per key; registering again under the same key replaces the earlier observer.
     */
    private final Map<String, ContentObserver> observers = new HashMap<>();

    public static synchronized ConversationStore getInstance() {
        if (instance == null) {
            instance = new ConversationStore();
        }
        return instance;
    }

    public synchronized void registerObserver(String key, ContentObserver observer) {
        observers.put(key, observer);
    }

    public synchronized void unregisterObserver(String key) {
        observers.remove(key);
    }

    /**
     * Stores the message in its window (the other party when no window id is set), replacing a
     * stored message with the same id.
     */
    public void saveMessage(MessageBean message) {
        // The sender flag must be set before the other party is chosen, since the choice depends
        // on it.
        synchronized (this) {
            if (message.isSender() == null) {
                // the server does not know which client asks: own messages are those from the signed-in user
                message.setIsSender(IrisUtils.isOwnMessage(message));
            }
            // Example: an own message from A to B gives B; a received message from B to A also
            // gives B. Both land in the same window.
            String otherParty = message.isSender() ? message.getTo() : message.getFrom();
            if (TextUtils.isEmpty(message.getWindowId())) {
                message.setWindowId(otherParty);
            }
            if (TextUtils.isEmpty(message.getContactId())) {
                message.setContactId(otherParty);
            }
            List<MessageBean> messages = windows.get(message.getWindowId());
            if (messages == null) {
                messages = new ArrayList<>();
                windows.put(message.getWindowId(), messages);
            }
            // A message with a known id keeps its place in the list, so an update does not move it
            // to the end.
            int index = indexOf(messages, message.getMsgId());
            if (index >= 0) {
                messages.set(index, message);
            } else {
                messages.add(message);
            }
            // kept in the app's database too, where launch intents look messages up
            database().saveMessage(message);
        }
        // Notifying after the lock is released means observer code never runs while this store's
        // lock is held.
        notifyChange(R.string.messageupdate, message.getWindowId());
    }

    public synchronized MessageBean getMessage(String msgId) {
        if (msgId == null) {
            return null;
        }
        for (List<MessageBean> messages : windows.values()) {
            int index = indexOf(messages, msgId);
            if (index >= 0) {
                return messages.get(index);
            }
        }
        return null;
    }

    /** The messages of one window, oldest first. */
    public synchronized List<MessageBean> getMessages(String windowId) {
        List<MessageBean> messages = windows.get(windowId);
        // A copy, so callers can neither change the stored list nor see later changes in it.
        return messages == null ? new ArrayList<MessageBean>() : new ArrayList<>(messages);
    }

    /** The newest message of every window, one per conversation. */
    public synchronized List<MessageBean> getConversations() {
        List<MessageBean> result = new ArrayList<>();
        for (List<MessageBean> messages : windows.values()) {
            if (!messages.isEmpty()) {
                // The last entry is the most recently added new message; a replaced message keeps
                // its earlier place.
                result.add(messages.get(messages.size() - 1));
            }
        }
        return result;
    }

    public synchronized int getMessageCount(String windowId) {
        List<MessageBean> messages = windows.get(windowId);
        return messages == null ? 0 : messages.size();
    }

    public synchronized boolean isWindowOpen(String windowId) {
        return windowId != null && windows.containsKey(windowId);
    }

    public void removeConversation(String windowId) {
        synchronized (this) {
            windows.remove(windowId);
            unreadCounts.remove(windowId);
            // The database rows go too, so the conversation does not come back from stored
            // messages.
            database().deleteMessages(windowId);
        }
        notifyChange(R.string.messageupdate, windowId);
    }

    public synchronized int getUnreadCount(String windowId) {
        Integer count = unreadCounts.get(windowId);
        return count == null ? 0 : count;
    }

    /** The unread messages of all conversations. */
    public synchronized int getUnreadCount() {
        int total = 0;
        for (Integer count : unreadCounts.values()) {
            total += count;
        }
        return total;
    }

    /** Observers are told only when the count changes. */
    public void setUnreadCount(String windowId, int count) {
        synchronized (this) {
            Integer old = unreadCounts.put(windowId, count);
            // old unboxes against the int count. Example: 3 to 3 sends no notice, while a first
            // value (old null) or 3 to 4 does. The map is updated in every case.
            if (old != null && old == count) {
                return;
            }
        }
        notifyChange(R.string.messageupdate, windowId);
    }

    private static IrisDatabase database() {
        return ((IrisApp) IrisUtils.getContext().getApplicationContext()).getDatabase();
    }

    private static int indexOf(List<MessageBean> messages, String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            // A null id matches nothing, so saving messages without ids always appends.
            if (msgId != null && msgId.equals(messages.get(i).getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    private void notifyChange(int uriRes, String windowId) {
        Context context = IrisUtils.getContext();
        // Without a context no notice is sent, but the change made before this call is kept.
        if (context == null) {
            return;
        }
        // The resource string with the window id appended as a last path segment; a null window id
        // becomes the segment "null".
        Uri uri = Uri.parse(context.getString(uriRes)).buildUpon().appendPath(String.valueOf(windowId)).build();
        List<ContentObserver> targets;
        synchronized (this) {
            targets = new ArrayList<>(observers.values());
        }
        for (ContentObserver observer : targets) {
            observer.dispatchChange(false, uri);
        }
    }
}

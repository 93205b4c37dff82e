/*
 * Shared store for server-pushed presences and chat-thread notifications. It uses concurrent maps
 * and a copy-on-write listener list, so threads can read them and iterate them without locks.
 * Fetched presences go to every listener as Presence objects. A thread notification can be turned
 * into a received MessageBean, or its thread's notifications can be listed in a dialog.
 */
package org.belrito.iris.notifications;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belrito.android.common.notification.ThreadNotification;
import com.belrito.android.umslibrary.model.PresenceBean;
import com.cisco.uc.Presence;
import com.cisco.uc.PresenceManager;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.datamodel.db.MessageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server-pushed (SCF) notifications: the presences of users by contact id, the listeners told
 * of presence changes, and the chat-thread notifications by thread id.
 */
public class ScfNotificationManager {

    private static final ScfNotificationManager instance = new ScfNotificationManager();
    private final Map<String, PresenceBean> presences = new ConcurrentHashMap<>();
    private final Map<String, ThreadNotification> threads = new ConcurrentHashMap<>();
    private final List<PresenceManager.PresenceNotification> presenceListeners = new CopyOnWriteArrayList<>();

    public static ScfNotificationManager getInstance() {
        return instance;
    }

    public PresenceBean getPresenceForUser(String contactId) {
        // ConcurrentHashMap.get throws on a null key, hence the explicit null check that returns
        // null instead.
        return contactId == null ? null : presences.get(contactId);
    }

    public void addPresenceListener(PresenceManager.PresenceNotification listener) {
        // Duplicates are found with equals, so registering the same listener twice still gives one
        // call per presence.
        if (!presenceListeners.contains(listener)) {
            presenceListeners.add(listener);
        }
    }

    public void removePresenceListener(PresenceManager.PresenceNotification listener) {
        presenceListeners.remove(listener);
    }

    /** Tells every presence listener of each presence just fetched, by user. */
    public void notifyPresenceListeners(Map<String, PresenceBean> fetched) {
        // Every listener gets one call for each fetched entry. For example, 3 users and 2
        // listeners give 6 calls, and each call gets a new Presence built from the user id and the
        // bean's show value.
        for (Map.Entry<String, PresenceBean> entry : fetched.entrySet()) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener may add or remove
            // listeners during its callback without disturbing this loop.
            for (PresenceManager.PresenceNotification listener : presenceListeners) {
                listener.onPresenceNotification(new Presence(entry.getKey(), entry.getValue().getShowValue()));
            }
        }
    }

    public ThreadNotification findByThreadId(String threadId) {
        return threadId == null ? null : threads.get(threadId);
    }

    /** The chat message that the notification tells of, in the thread's window. */
    public MessageBean toMessageBean(ThreadNotification notification) {
        MessageBean message = new MessageBean();
        message.setWindowId(notification.getThreadId());
        // Contact and sender are both the notification's from value. isSender is false below, so
        // the message shows as received in the thread's window.
        message.setContactId(notification.getFrom());
        message.setFrom(notification.getFrom());
        message.setBody(notification.getBody());
        message.setCreatedTs(notification.getTimestamp());
        message.setType(notification.getChatMode());
        message.setIsSender(false);
        return message;
    }

    /** Lists the thread notifications whose thread id starts with the prefix ("" for all). */
    public void showNotifications(String threadPrefix, FragmentManager fragmentManager) {
        ArrayList<String> lines = new ArrayList<>();
        for (ThreadNotification notification : threads.values()) {
            // An empty prefix matches every thread, because every string starts with "". The lines
            // follow the map's iteration order, which is not defined.
            if (notification.getThreadId().startsWith(threadPrefix)) {
                lines.add(notification.getFrom() + ": " + notification.getBody());
            }
        }
        // With a null fragment manager the lines are collected but nothing is shown.
        if (fragmentManager != null) {
            ListDialog dialog = new ListDialog();
            Bundle args = new Bundle();
            // The lines travel in the arguments bundle, so the dialog can rebuild its list when
            // the system recreates the fragment.
            args.putStringArrayList("lines", lines);
            dialog.setArguments(args);
            dialog.show(fragmentManager, "ScfNotifications");
        }
    }

    /** The notification list. */
    public static class ListDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ArrayList<String> lines = requireArguments().getStringArrayList("lines");
            // The list is only for reading: the items have no click handler, and OK only closes
            // the dialog.
            return new AlertDialog.Builder(requireContext(), R.style.AppAlertDialogTheme)
                    .setTitle(R.string.scf_notifications_title)
                    .setItems(lines.toArray(new String[0]), null)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}

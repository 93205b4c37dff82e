/*
 * Narrows the inherited conversation list with a case-insensitive text filter and holds back
 * reloads while paused. Store changes arrive in onStoreChanged. While paused they only set
 * changedWhilePaused, and setPaused(false) later performs the single missed reload. Every path
 * ends in reloadList, and filterConversations is the hook where the filter text is applied.
 */
package org.belrito.iris.fragments;

import android.text.TextUtils;

import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.http.ApiService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The messaging landing list: the conversation list, which can also be filtered, paused while a
 * conversation covers it, and refreshed from the server. Its tag is ChatListFragment.TAG.
 */
public class MessagesFragment extends ChatListFragment {

    private String filterText;
    private boolean paused;
    /**
     * Set only when a store change was skipped while paused, so unpausing reloads only when
     * something was actually missed.
     */
    private boolean changedWhilePaused;

    /** Reads the list again; forceLoad also fetches new messages from the server. */
    public void refresh(boolean forceLoad) {
        if (forceLoad) {
            ApiService.getInstance().refreshMessages();
        }
        reloadList();
    }

    public void reloadMessages() {
        reloadList();
    }

    /** Messaging was switched on: new messages are fetched. */
    public void refreshMessaging() {
        refresh(true);
    }

    /** Empties the shown list (the store keeps the conversations). */
    public void clearMessages() {
        // The list is changed directly, not through reloadList, so the adapter must be notified by
        // hand.
        conversations.clear();
        notifyListChanged();
    }

    /** While paused, store changes are not shown; unpausing shows those missed. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused && changedWhilePaused) {
            changedWhilePaused = false;
            reloadList();
        }
    }

    /** Shows only conversations whose other party or last message contains the text. */
    public void filter(String text) {
        filterText = text;
        reloadList();
    }

    @Override
    protected void onStoreChanged() {
        if (paused) {
            changedWhilePaused = true;
        } else {
            reloadList();
        }
    }

    @Override
    protected List<MessageBean> filterConversations(List<MessageBean> all) {
        // A null or empty filter returns the given list itself, unfiltered.
        if (TextUtils.isEmpty(filterText)) {
            return all;
        }
        // The query and each field are lower-cased with the same default locale, so case is
        // ignored. For example, the filter "Ann" matches a from value of "anna".
        String query = filterText.toLowerCase(Locale.getDefault());
        List<MessageBean> result = new ArrayList<>();
        for (MessageBean message : all) {
            if (contains(message.getFrom(), query) || contains(message.getTo(), query) || contains(message.getBody(), query)) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * A null field never matches, so a message missing its from, to or body is judged on the
     * remaining fields.
     */
    private static boolean contains(String value, String query) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(query);
    }
}

/*
 * Keeps one LiveData per conversation window for the lifetime of the ViewModel and refills it from
 * the ConversationStore each time that window's messages are asked for.
 */
package org.belrito.iris.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.model.ChatItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The messages of a conversation window, read from the ConversationStore. */
public class ChatViewModel extends ViewModel {

    /**
     * Keyed by window id; entries are never removed, so every window asked for stays in the map
     * for as long as the ViewModel lives.
     */
    private final Map<String, MutableLiveData<List<ChatItem>>> messages = new HashMap<>();

    /**
     * Loads the window's messages again into its LiveData and returns it; the same LiveData is
     * returned on every call, so observers of an earlier call see the reload.
     */
    public LiveData<List<ChatItem>> getMessages(String windowId) {
        MutableLiveData<List<ChatItem>> data = messages.get(windowId);
        if (data == null) {
            data = new MutableLiveData<>();
            messages.put(windowId, data);
        }
        // setValue must run on the main thread; wrapping the store's list in a new ArrayList means
        // later changes to that list do not alter the value already emitted.
        data.setValue(new ArrayList<ChatItem>(ConversationStore.getInstance().getMessages(windowId)));
        return data;
    }
}

/*
 * Shows the conversations from ConversationStore in a RecyclerView and passes a tapped one to
 * HomeScreenActivity.showMessage. Between onStart and onStop an observer registered with the store
 * reloads the list on every change, so changes are not followed while the list is stopped.
 * reloadList runs the store's conversations through filterConversations into the conversations
 * list, and the adapter reads that list by position. The selection lives in selectedWindowId and
 * chatListSelected and is applied only while rows are bound, so each change to it is followed by a
 * full adapter notification. The floating button opens a contact picker for a new chat.
 */
package org.belrito.iris.fragments;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.xsilibrary.model.XsiUser;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.messaging.MessageListFragment;
import org.belrito.iris.util.IrisUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations, newest message of each, with their unread counts; a tap opens one. It follows
 * the ConversationStore while shown.
 */
public class ChatListFragment extends MessageListFragment {

    /**
     * Also the key under which the store observer is registered and later unregistered.
     */
    public static final String TAG = "MessagesFragment";

    /**
     * Adapter positions index this list; onBindViewHolder and setUnreadCount read it by position.
     */
    protected final List<MessageBean> conversations = new ArrayList<>();
    private final ConversationAdapter adapter = new ConversationAdapter();
    /**
     * The main-looper Handler delivers onChange on the UI thread, so reloadList can update the
     * adapter directly.
     */
    private final ContentObserver storeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            onStoreChanged();
        }
    };
    private RecyclerView listView;
    private View fab;
    /** The window of the conversation opened from this list; it is shown selected. */
    private String selectedWindowId;
    /**
     * While true the list itself is the active pane and binding marks no row, even if
     * selectedWindowId is set.
     */
    private boolean chatListSelected = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_list_layout, container, false);
        listView = view.findViewById(R.id.chat_list_recycler);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
        fab = view.findViewById(R.id.chat_list_fab);
        fab.setOnClickListener(v -> chooseNewChatMembers());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is registered first and the list is read after it, so the list starts from
        // the store's current state and later changes arrive through onChange.
        ConversationStore.getInstance().registerObserver(TAG, storeObserver);
        reloadList();
    }

    @Override
    public void onStop() {
        ConversationStore.getInstance().unregisterObserver(TAG);
        super.onStop();
    }

    protected void onStoreChanged() {
        reloadList();
    }

    /** Reads the conversations from the store again. */
    protected void reloadList() {
        // The list is cleared and refilled in place, so the adapter keeps reading the same
        // instance.
        conversations.clear();
        conversations.addAll(filterConversations(ConversationStore.getInstance().getConversations()));
        notifyListChanged();
    }

    protected void notifyListChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Hook for subclasses; here every conversation passes through unchanged.
     */
    protected List<MessageBean> filterConversations(List<MessageBean> all) {
        return all;
    }

    /**
     * Rebinds each row whose window id equals windowId, and leaves the other rows alone; while
     * binding, the badge text is taken from ConversationStore.getUnreadCount.
     */
    public void setUnreadCount(String windowId, int count) {
        for (int i = 0; i < conversations.size(); i++) {
            if (TextUtils.equals(conversations.get(i).getWindowId(), windowId)) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    /** The list (not a conversation) is the selected pane again: no row stays marked. */
    public void setChatListSelected(boolean selected) {
        chatListSelected = selected;
        if (selected) {
            // Selecting the list forgets the opened window, so a later deselection does not mark
            // an old row again.
            selectedWindowId = null;
        }
        adapter.notifyDataSetChanged();
    }

    /** Deletes the conversation from the store and the list. */
    public void removeConversation(String windowId) {
        ConversationStore.getInstance().removeConversation(windowId);
        // Forget the selection when it belonged to the removed conversation, so binding never
        // compares rows against a window that is gone.
        if (TextUtils.equals(windowId, selectedWindowId)) {
            selectedWindowId = null;
        }
        reloadList();
    }

    /** Back from a conversation: the list is read again and, if asked, scrolled to the top. */
    public void restoreList(boolean scrollToTop) {
        reloadList();
        if (scrollToTop && listView != null) {
            listView.scrollToPosition(0);
        }
    }

    public void setFabVisible(boolean visible) {
        if (fab != null) {
            fab.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * New chat: the user checks contacts of the directory; one opens a one-to-one chat (type 2),
     * several a group alias (type 4). Cancel, or OK with none checked, changes nothing.
     */
    private void chooseNewChatMembers() {
        List<ContactBean> contacts = ContactListFragment.database(requireContext()).getContacts();
        // Sorted in place before the names are built; names, checked and contacts then share the
        // same indices.
        contacts.sort(ContactListFragment.BY_NAME);
        String[] names = new String[contacts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = IrisUtils.getDbDisplayName(contacts.get(i));
        }
        // The OK handler maps checked[i] back to contacts.get(i). Example: with three contacts and
        // the second and third checked, two members are built and openNewChat gets type 4.
        boolean[] checked = new boolean[names.length];
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.new_chat)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    List<XsiUser> members = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            members.add(ContactStore.getInstance().toXsiUser(contacts.get(i)));
                        }
                    }
                    // Nothing opens when no one is checked or the host is not HomeScreenActivity.
                    if (!members.isEmpty() && getActivity() instanceof HomeScreenActivity) {
                        ((HomeScreenActivity) getActivity()).openNewChat(true, members, members.size() == 1 ? 2 : 4);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void open(MessageBean message) {
        // Remember this window and leave list-selected mode so binding marks its row; the full
        // notification also clears the mark on the previously selected row.
        selectedWindowId = message.getWindowId();
        chatListSelected = false;
        adapter.notifyDataSetChanged();
        if (getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).showMessage(message);
        }
    }

    private class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            MessageBean message = conversations.get(position);
            // The other party is the recipient of the user's own messages and the sender of anyone
            // else's.
            String other = IrisUtils.isOwnMessage(message) ? message.getTo() : message.getFrom();
            // Falls back to the raw address when no contact matches or its display name is empty.
            ContactBean contact = other == null ? null : ContactStore.getInstance().findContact(other);
            String name = contact != null ? IrisUtils.getDbDisplayName(contact) : null;
            holder.title.setText(TextUtils.isEmpty(name) ? other : name);
            holder.body.setText(message.getBody());
            int unread = ConversationStore.getInstance().getUnreadCount(message.getWindowId());
            // The badge is hidden when the count is 0, but its text is still set.
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.unread.setText(String.valueOf(unread));
            holder.itemView.setSelected(!chatListSelected && TextUtils.equals(message.getWindowId(), selectedWindowId));
            // The listener is set again on every bind because holders are reused for other
            // positions; it captures the message bound here.
            holder.itemView.setOnClickListener(v -> open(message));
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView body;
            final TextView unread;

            Holder(View view) {
                super(view);
                title = view.findViewById(R.id.chat_list_title);
                body = view.findViewById(R.id.chat_list_body);
                unread = view.findViewById(R.id.chat_list_unread);
            }
        }
    }
}

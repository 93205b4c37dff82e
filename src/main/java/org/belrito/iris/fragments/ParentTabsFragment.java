/*
 * Hosts an open conversation as child fragments in R.id.tab_container: a ChatFragment built from
 * this fragment's own arguments, and a HubFragment added on demand. showChat replaces the chat and
 * commits at once, then hands it the activity's toolbar. selectTab hides or shows that chat and
 * adds or removes the hub, comparing against currentTab. Tab, call and room changes all rebuild
 * the activity's options menu.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.util.IrisUtils;

/**
 * Holds an open conversation: tab 0 is the chat (ChatFragment), tab 1 the shared content
 * (HubFragment). Its own arguments ("message", "queryString", "actionString", "fragmentId" ...)
 * reach the chat as "messageBean" and "chatwindowBundle". The toolbar is the activity's.
 */
public class ParentTabsFragment extends ConversationFragment implements ToolbarMenuHost {

    public static final String TAG = "ParentTabsFragment";

    /**
     * Not saved in instance state, so a re-created fragment starts at 0.
     */
    private int currentTab = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.parent_tabs_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On re-creation the child fragment manager restores its own children, so the chat is
        // built only on a first creation.
        if (savedInstanceState == null) {
            showChat();
        }
    }

    private void showChat() {
        Bundle args = new Bundle();
        args.putSerializable("messageBean", getMessageBean());
        // The whole arguments bundle is passed through, so keys written later, such as
        // "actionString" in reloadRoom, reach the next chat. An empty bundle is used when there
        // are no arguments.
        args.putBundle("chatwindowBundle", getArguments() != null ? getArguments() : new Bundle());
        args.putBoolean("pagingEnabled", false);
        ChatFragment chat = new ChatFragment();
        chat.setArguments(args);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.tab_container, chat, ChatFragment.TAG)
                .commitNow();
        chat.onToolbarAttached(getToolbar(), this, chat::onOptionsItemSelected);
        currentTab = 0;
    }

    /** The toolbar the chat puts its title and menu into. */
    public Toolbar getToolbar() {
        return getActivity() == null ? null : getActivity().findViewById(R.id.content_tool_bar);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /** 0 shows the chat, 1 the shared content; the chat's own action views leave with it. */
    public void selectTab(int tab) {
        // Selecting the tab already shown does nothing, which also prevents a second HubFragment
        // from being added.
        if (tab == currentTab) {
            return;
        }
        Fragment chat = getChildFragmentManager().findFragmentByTag(ChatFragment.TAG);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (tab == 1) {
            Toolbar toolbar = getToolbar();
            // The toolbar belongs to the activity, so before the chat is hidden its action views
            // are detached and its items hidden. Otherwise they would stay visible over the hub.
            if (chat instanceof BaseChatFragment && toolbar != null) {
                Menu menu = toolbar.getMenu();
                for (int id : ((BaseChatFragment) chat).getActionViewIds()) {
                    MenuItem item = menu.findItem(id);
                    if (item != null) {
                        item.setActionView(null);
                        item.setVisible(false);
                    }
                }
            }
            if (chat != null) {
                transaction.hide(chat);
            }
            // A new HubFragment is created on each visit, and tab 0 removes it rather than hiding
            // it, so its rows are loaded afresh every time.
            transaction.add(R.id.tab_container, new HubFragment(), HubFragment.TAG);
        } else {
            Fragment hub = getChildFragmentManager().findFragmentByTag(HubFragment.TAG);
            if (hub != null) {
                transaction.remove(hub);
            }
            if (chat != null) {
                transaction.show(chat);
            }
        }
        // The transaction is committed asynchronously, while currentTab and the menu invalidation
        // take effect immediately.
        transaction.commit();
        currentTab = tab;
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /** The contact behind a one-to-one conversation changed: its name is shown again. */
    public void refreshContactHeader(MessageBean message) {
        Toolbar toolbar = getToolbar();
        // Only "chat" and "SMS" types, in any letter case, name a single contact. Any other type
        // leaves the title alone.
        if (toolbar == null || message == null || !("chat".equalsIgnoreCase(message.getType())
                || "SMS".equalsIgnoreCase(message.getType()))) {
            return;
        }
        ContactBean contact = ContactStore.getInstance().findContact(message.getContactId());
        String name = contact != null ? IrisUtils.getDbDisplayName(contact) : null;
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        // An unknown contact or an empty display name keeps the current title rather than blanking
        // it.
        if (title != null && !TextUtils.isEmpty(name)) {
            title.setText(name);
        }
    }

    public MessageBean getCurrentMessage() {
        return getMessageBean();
    }

    @Override
    public MessageBean getMessageBean() {
        return getArguments() == null ? null : (MessageBean) getArguments().getSerializable("message");
    }

    /** The chat is opened again with the join action, so it joins the room. */
    @Override
    public void reloadRoom() {
        if (getArguments() != null && isAdded()) {
            // This is written into the arguments themselves, so it stays there for any later
            // showChat.
            getArguments().putString("actionString", "join");
            // Returning to tab 0 first removes the hub and shows the chat before the chat is
            // replaced.
            if (currentTab != 0) {
                selectTab(0);
            }
            showChat();
        }
    }

    /** Calls change what the chat's call items offer. */
    @Override
    public void onCallStateChanged(boolean fromVoiceCall) {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }
}

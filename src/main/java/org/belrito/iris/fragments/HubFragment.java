/*
 * Shows one row per conversation from the ConversationStore singleton, built from the message's
 * window id and body. A tap passes the message at that position to the home activity's
 * showMessage. The conversations list keeps the same order as the rows, so positions match.
 */
package org.belrito.iris.fragments;

import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.managers.ConversationStore;

import com.verizon.business.digital.mobile.connect.R;

import java.util.ArrayList;
import java.util.List;

/** The hub: the user's conversations, latest message of each; a tap opens the conversation. */
public class HubFragment extends ScreenFragment {
    public static final String TAG = "HubFragment";

    private final List<MessageBean> conversations = new ArrayList<>();

    @Override
    protected int getTitleRes() {
        return R.string.title_hub;
    }

    @Override
    protected List<String> loadRows() {
        // Cleared first so that a refresh replaces the conversations instead of appending to them.
        conversations.clear();
        conversations.addAll(ConversationStore.getInstance().getConversations());
        List<String> rows = new ArrayList<>();
        for (MessageBean message : conversations) {
            rows.add(getString(R.string.row_value, message.getWindowId(), message.getBody()));
        }
        return rows;
    }

    @Override
    protected void onRowClick(int position) {
        home().showMessage(conversations.get(position));
    }
}

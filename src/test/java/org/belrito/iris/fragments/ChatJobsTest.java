package org.belrito.iris.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.HomeTestSupport;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.managers.ConversationStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private static MessageBean message(String id, String from, String to, String body, boolean own) {
        MessageBean m = new MessageBean();
        m.setMsgId(id);
        m.setFrom(from);
        m.setTo(to);
        m.setBody(body);
        m.setType("chat");
        m.setContactId(own ? to : from);
        m.setIsSender(own);
        m.setCreatedTs(System.currentTimeMillis());
        return m;
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void openConversation() {
        HomeScreenActivity activity = HomeTestSupport.launchSignedIn().get();
        ConversationStore.getInstance().saveMessage(message("m1", "bob@example.com", "user@example.com", "hi there", false));
        activity.showMessage(ConversationStore.getInstance().getMessage("m1"));
        idle(1000);
        ChatFragment chat = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ParentTabsFragment) {
                chat = (ChatFragment) f.getChildFragmentManager().findFragmentByTag(ChatFragment.TAG);
            }
        }
        assertNotNull(chat);
        RecyclerView list = chat.getView().findViewById(R.id.chat_listView);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals("bob@example.com", title.getText().toString());
    }
}

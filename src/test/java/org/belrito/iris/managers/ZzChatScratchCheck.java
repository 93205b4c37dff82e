package org.belrito.iris.managers;

import static org.junit.Assert.*;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.adapters.ChatAdapter;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.model.ChatItem;
import org.belrito.iris.viewmodels.ChatViewModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZzChatScratchCheck {

    private static MessageBean msg(String id, String from, String to, boolean sender, long ts) {
        MessageBean m = new MessageBean();
        m.setMsgId(id); m.setFrom(from); m.setTo(to); m.setType("chat"); m.setBody("hello " + id);
        m.setIsSender(sender); m.setCreatedTs(ts);
        return m;
    }

    @Test
    public void storeViewModelAdapter() {
        ConversationStore store = ConversationStore.getInstance();
        final List<Uri> seen = new ArrayList<>();
        store.registerObserver("t", new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override public void onChange(boolean s, Uri uri) { seen.add(uri); }
        });
        store.saveMessage(msg("1", "bob@x", "me@x", false, 1000L));
        store.saveMessage(msg("2", "me@x", "bob@x", true, 2000L));
        ShadowLooper.idleMainLooper();
        System.out.println("uris " + seen);
        assertEquals(2, seen.size());
        assertEquals("bob@x", store.getMessage("2").getWindowId());
        assertEquals(2, store.getMessageCount("bob@x"));
        assertEquals(1, store.getConversations().size());
        store.setUnreadCount("bob@x", 3); store.setUnreadCount("bob@x", 3);
        ShadowLooper.idleMainLooper();
        assertEquals(3, seen.size());

        ChatViewModel vm = new ChatViewModel();
        LiveData<List<ChatItem>> data = vm.getMessages("bob@x");
        assertEquals(2, data.getValue().size());
        store.saveMessage(msg("3", "bob@x", "me@x", false, 3000L + 86400000L * 2));
        assertSame(data, vm.getMessages("bob@x"));
        assertEquals(3, data.getValue().size());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(rv, new FrameLayout.LayoutParams(1000, 2000));
        List<ChatItem> items = new ArrayList<>();
        View.OnClickListener l = v -> {};
        ChatAdapter adapter = new ChatAdapter(activity, items, "hello", l);
        rv.setAdapter(adapter);
        adapter.setItems(data.getValue());
        adapter.notifyDataSetChanged();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 2000);
        assertEquals(3, rv.getChildCount());
        View row0 = rv.getChildAt(0), row1 = rv.getChildAt(1), row2 = rv.getChildAt(2);
        assertNotNull(row0.findViewById(R.id.incoming_root));
        assertNotNull(row1.findViewById(R.id.baloonRootItem));
        assertTrue(row1.findViewById(R.id.msgSendErrorImg).getTag() instanceof MessageBean);
        assertEquals(View.VISIBLE, row0.findViewById(R.id.timeGap).getVisibility());
        assertEquals(View.GONE, row1.findViewById(R.id.timeGap).getVisibility());
        assertEquals(View.VISIBLE, row2.findViewById(R.id.timeGap).getVisibility());
        System.out.println("rows ok: " + ((android.widget.TextView) row2.findViewById(R.id.timeGap)).getText());
    }
}

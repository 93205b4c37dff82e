/*
 * Writes MessageBeans through IrisDatabase on Robolectric's application context and checks which
 * rows the thread query and the room query return, and in what order. Each test gets a fresh
 * database object, and close() after each test releases it. The save helper gives every message
 * one member, so the tests can check that whole beans are read back.
 */
package org.belrito.iris.datamodel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrito.android.umslibrary.model.JID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IrisDatabaseTest {

    /**
     * JUnit builds a new instance for each test method, so each test opens its own IrisDatabase;
     * close() is its pair.
     */
    private final IrisDatabase db = new IrisDatabase(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.close();
    }

    /**
     * Body, from and to stay unset. Only the fields the queries filter or sort on are filled, plus
     * the one-member list that is compared after reading back.
     */
    private void save(String id, String windowId, String type, String contactId, long ts) {
        MessageBean m = new MessageBean();
        m.setMsgId(id);
        m.setWindowId(windowId);
        m.setType(type);
        m.setContactId(contactId);
        m.setCreatedTs(ts);
        m.setMembers(new ArrayList<>(Collections.singletonList(new JID("a@x"))));
        db.saveMessage(m);
    }

    /**
     * Reduces results to their ids in result order, so one equality assertion checks both
     * membership and order.
     */
    private static List<String> ids(List<MessageBean> messages) {
        List<String> ids = new ArrayList<>();
        for (MessageBean m : messages) {
            ids.add(m.getMsgId());
        }
        return ids;
    }

    @Test
    public void threadQueryFiltersTypeAndReturnsNewestWholeBeans() {
        save("old", "w1", "chat", "c", 1);
        save("new", "w1", "chat", "c", 3);
        save("sms", "w1", "SMS", "c", 5);
        save("elsewhere", "w2", "chat", "c", 7);

        // With window "w1", limit 1 and type "CHAT": "sms" has another type and "elsewhere"
        // another window. Of "old" (ts 1) and "new" (ts 3), only the newest fits the limit. So the
        // type match ignores case and results run newest first.
        List<MessageBean> found = db.getMessagesForThread("w1", 1, "CHAT");
        assertEquals(Collections.singletonList("new"), ids(found));
        // The member list comes back as stored, so the query returns full beans and not just ids.
        assertEquals(Collections.singletonList(new JID("a@x")), found.get(0).getMembers());
        // isSender was never set and reads back as null, not false.
        assertNull(found.get(0).isSender());
        // Lowercase "sms" still finds the row saved as "SMS" (ts 5), which confirms the
        // case-insensitive type match.
        assertEquals(Collections.singletonList("sms"), ids(db.getMessagesForThread("w1", 5, "sms")));
    }

    @Test
    public void roomQueryMatchesWindowIdCaseOrPrefixOrOwnersGroupChat() {
        save("equal", "ROOM1", "chat", "c", 1);
        save("prefix", "room1/abc", "chat", "c", 2);
        save("prefixOtherCase", "Room1/abc", "chat", "c", 3);
        save("owner", "w9", "groupchat", "owner@x", 4);
        save("ownerChat", "w8", "chat", "owner@x", 5);

        // For "room1" with owner "owner@x": "equal" (ROOM1) matches ignoring case, "prefix"
        // matches as "room1/…", and "owner" is the owner's groupchat. "ownerChat" is left out
        // because it is a plain chat, and "prefixOtherCase" because the prefix match keeps case.
        // Order is by timestamp, newest first: 4, 2, 1.
        assertEquals(Arrays.asList("owner", "prefix", "equal"), ids(db.findMessages("room1", "owner@x", 10)));
        // "prefix" and "prefixOtherCase" both equal "room1/abc" ignoring case and come back as ts
        // 3 then ts 2. "ROOM1" is neither equal to it nor prefixed by it, and a null owner adds no
        // owner rows.
        assertEquals(Arrays.asList("prefixOtherCase", "prefix"), ids(db.findMessages("room1/abc", null, 10)));
    }
}

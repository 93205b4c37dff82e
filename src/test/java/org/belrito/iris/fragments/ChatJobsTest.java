/*
 * Runs the conversation screen's jobs through the app's own entry points (list taps, showMessage,
 * menu items, launch intents, local broadcasts) against a StubServer started fresh for each test.
 * setUp clears the ConversationStore and RoomManager singletons by reflection, seeds the server
 * with config, a room, presence and a contact list, and points the base-URL preference at it. It
 * also writes the local contacts the tests rely on. Results are read from the views, the store,
 * the database or straight from the server over HTTP. Network work runs off the main thread, so
 * the helpers either advance the paused main looper by fixed steps (idle) or poll a condition
 * while also sleeping (await).
 */
package org.belrito.iris.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.umslibrary.response.MessageResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.HomeTestSupport;
import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.managers.RoomManager;
import org.belrito.iris.stubserver.StubServer;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The jobs of the conversation screen, started from the app's own paths, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * The signed-in user in every launch; message() marks a message as the user's own exactly when
     * its sender equals ME.
     */
    private static final String ME = "user@example.com";
    private static final String BOB = "bob@example.com";
    private static final String DAVE = "dave@example.com";
    private static final Gson GSON = new Gson();
    /**
     * Lenient JSON (unquoted keys, single quotes) that JsonParser accepts. The messageGateway
     * value enables sending. room1 and its two participants feed the room tests, and Bob's
     * presence feeds the subtitle test. Gina exists only among the server's contacts, so she
     * appears only after a fetch.
     */
    private static final String SEED = "{config: {messageGateway: 'gw.example.com', guestClientEnabled: true,"
            + " deploymentModel: {components: {rooms: true, presence: true, hub: true}}},"
            + " rooms: {room1: {owner: 'dave-id', roomId: 'room1', type: 1, participants: ['dave@example.com', 'frank@example.com']}},"
            + " presence: {'bob@example.com': {showValue: 'away', status: 'at lunch'}},"
            + " contacts: {'user@example.com': [{contactId: 'gina@example.com', address: 'gina@example.com', firstName: 'Gina', lastName: 'Park'}]}}";

    /**
     * Started on port 0 in setUp, so its URL must always be read from umsBaseUrl.
     */
    private StubServer server;
    /**
     * Stays null until launch() or open() runs; open() launches on first use.
     */
    private HomeScreenActivity activity;

    @Before
    public void setUp() throws Exception {
        // the managers are process singletons: each test starts from an empty store and no joined room
        for (Class<?> type : new Class<?>[]{ConversationStore.class, RoomManager.class}) {
            // Each manager keeps its single instance in a private static field named "instance".
            // Setting it to null makes the next getInstance start empty.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Port 0 lets the system pick a free port, so parallel or repeated runs do not collide.
        server = StubServer.start(0, JsonParser.parseString(SEED).getAsJsonObject());
        // Pointed at the server before any launch, so the first requests of the start already
        // reach it.
        pointAt(server.umsBaseUrl());
        // These local contacts drive later checks. Bob gives the title "Stone, Bob". Dave owns
        // room1 (type 1) for joining, and Erin's type 2 room has a bridge address. Ivan's room
        // "gone" is absent from the seed, so joining it fails. The user's own bridge address is
        // the room invitation.
        contact("{contactId: 'bob@example.com', address: 'bob@example.com', firstName: 'Bob', lastName: 'Stone'}");
        contact("{contactId: 'dave@example.com', address: 'dave@example.com', firstName: 'Dave', lastName: 'Hill',"
                + " conferenceRooms: [{roomId: 'room1', roomType: 1}]}");
        contact("{contactId: 'erin@example.com', address: 'erin@example.com', firstName: 'Erin',"
                + " conferenceRooms: [{roomId: 'web1', roomType: 2, bridgeAddress: 'https://meet.example.com/erin'}]}");
        contact("{contactId: 'ivan@example.com', address: 'ivan@example.com', conferenceRooms: [{roomId: 'gone', roomType: 1}]}");
        contact("{contactId: 'user@example.com', address: 'user@example.com',"
                + " conferenceRooms: [{roomId: 'mine', roomType: 1, bridgeAddress: 'https://rooms.example.com/user'}]}");
    }

    @After
    public void tearDown() {
        // Only the server is stopped here; the singletons are reset at the start of the next test
        // instead.
        server.stop();
    }

    // ---- the jobs ----

    @Test
    public void messagesListOpensTheConversationWithItsMessagesAndTitle() {
        // Stored before the launch, so the messages list already has Bob's conversation as its
        // first row.
        store(message("b1", BOB, ME, "hi there"));
        store(message("b2", ME, BOB, "hello Bob"));
        launch();
        activity.showMessages();
        idle(300);
        RecyclerView list = activity.findViewById(R.id.chat_list_recycler);
        // A RecyclerView has no view holders until it is measured and laid out. Without these two
        // calls, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(500);
        // Two rows: Bob's message and the reply to Bob, both in the one conversation.
        assertEquals(2, rows().getAdapter().getItemCount());
        // The title is "Last, First" from the stored contact, not the address.
        assertEquals("Stone, Bob", title().getText().toString());
    }

    @Test
    public void sentMessageShowsInTheListAndReachesTheServer() {
        open(message("b1", BOB, ME, "hi there"));
        type("see you at 5");
        view(R.id.sendMessage).performClick();
        // The field is cleared as part of the click, before the network send finishes.
        assertEquals("", input().getText().toString());
        // The row count reaches 2: the received message plus the one just sent.
        await(() -> rows().getAdapter().getItemCount() == 2);
        // serverMessage polls the server until it holds this body, then checks the addressing the
        // app gave it.
        MessageBean sent = serverMessage("see you at 5");
        assertEquals(BOB, sent.getTo());
        assertEquals(ME, sent.getFrom());
    }

    @Test
    public void failedMessageIsOfferedForResendAndResentWithItsId() throws Exception {
        open(message("b1", BOB, ME, "hi there"));
        String url = server.umsBaseUrl();
        // The socket only reserves a free port and is closed when the try block ends. The URL then
        // names a port where nothing listens, so the send fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            pointAt("https://127.0.0.1:" + closed.getLocalPort() + "/ums/");
        }
        type("lost on the way");
        view(R.id.sendMessage).performClick();
        // The failure is recorded on the stored message itself, the last one in Bob's
        // conversation.
        await(() -> lastStored(BOB).isFailed());
        // The id is kept so the resend can be checked to reuse it rather than create a new
        // message.
        String msgId = lastStored(BOB).getMsgId();
        // Row 1 is the failed message. Its error icon must be shown before it can be tapped.
        await(() -> rows().getChildCount() == 2 && rows().getChildAt(1).findViewById(R.id.msgSendErrorImg).isShown());
        // The real server is restored before any retry, so "try again" can succeed.
        pointAt(url);
        // Cancel keeps the message failed; only "try again" resends it
        rows().getChildAt(1).findViewById(R.id.msgSendErrorImg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertTrue(lastStored(BOB).isFailed());
        rows().getChildAt(1).findViewById(R.id.msgSendErrorImg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The server's copy carries the id of the failed message, so the resend reused it.
        assertEquals(msgId, serverMessage("lost on the way").getMsgId());
        assertFalse(lastStored(BOB).isFailed());
    }

    @Test
    public void getNewMessagesFetchesWhatTheServerReceived() throws Exception {
        // An SMS conversation, for which the "get new messages" item is shown.
        MessageBean sms = message("s1", "5550123@sms.example.com", ME, "hi there");
        sms.setType("SMS");
        open(sms);
        // Simulates a message from Bob reaching the server after the conversation is open; the app
        // learns of it only by fetching.
        postToServer(message("b9", BOB, ME, "are you there?"));
        // offered where the conversation does not hide it (it does for chat and group chat)
        tap(R.id.get_new_msg);
        // The tap starts a fetch, and the fetched message lands in the store under its own id.
        await(() -> ConversationStore.getInstance().getMessage("b9") != null);
        assertEquals("are you there?", ConversationStore.getInstance().getMessage("b9").getBody());
        // A chat conversation now; the menu is rebuilt and the looper run so the item's visibility
        // reflects it.
        open(message("b1", BOB, ME, "hi there"));
        activity.invalidateOptionsMenu();
        idle(100);
        assertFalse(((Toolbar) activity.findViewById(R.id.content_tool_bar)).getMenu().findItem(R.id.get_new_msg).isVisible());
    }

    @Test
    public void deleteConversationRemovesItFromTheListAndCloses() {
        store(message("b1", BOB, ME, "hi there"));
        launch();
        activity.showMessages();
        idle(300);
        // Opened through showMessage with the stored bean, as the app's screens do.
        activity.showMessage(ConversationStore.getInstance().getMessage("b1"));
        idle(500);
        tap(R.id.delete_chat);
        idle(500);
        // Deletion is checked in three places: the store's open-window flag, the fragment and the
        // database row.
        assertFalse(ConversationStore.getInstance().isWindowOpen(BOB));
        assertNull(chat());
        assertNull(app().getDbHelper().getMessageById("b1"));
    }

    @Test
    public void roomParticipantsAndAParticipantsProfileOpen() {
        // The participant is added to the bean's JSON form and read back through Gson. The bean
        // then names frank as the sender inside the room, while its from stays Dave.
        JsonObject fromFrank = GSON.toJsonTree(message("g1", DAVE, ME, "welcome")).getAsJsonObject();
        fromFrank.addProperty("participant", "frank@example.com");
        MessageBean said = GSON.fromJson(fromFrank, MessageBean.class);
        said.setType("groupchat");
        said.setWindowId("room1");
        open(said);
        // Tapping the subtitle of a room conversation opens the participants dialog in the chat
        // fragment's child manager.
        title().getRootView().findViewById(R.id.toolbar_subtitle).performClick();
        idle(100);
        ParticipantsFragment participants = (ParticipantsFragment) chat().getChildFragmentManager().findFragmentByTag(ParticipantsFragment.TAG);
        ListView names = ((AlertDialog) participants.getDialog()).getListView();
        // The names come from the server's room1 record, so the test waits for both to arrive.
        await(() -> names.getAdapter().getCount() == 2);
        // Index 1 is frank, second in the seed's participant list.
        assertEquals("frank@example.com", names.getAdapter().getItem(1));
        participants.dismiss();
        // The profile icon on the message opens the participant's details (frank), not those of
        // the message's from (Dave).
        rows().getChildAt(0).findViewById(R.id.chatProfile).performClick();
        idle(100);
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("ContactDetailDialogFragment");
        assertEquals("frank@example.com", details.getArguments().getString("contactId"));

        // a group alias lists its members (without the own user) in the subtitle, and a tap shows them
        JsonObject alias = GSON.toJsonTree(message("a1", ME, "team", "standup")).getAsJsonObject();
        // Changing the type and member list turns the chat bean into a group alias sent by the
        // user to "team".
        alias.addProperty("type", "groupalias");
        alias.add("memberList", JsonParser.parseString("[{contactAddress: 'bob@example.com'}, {contactAddress: 'user@example.com'}]"));
        open(GSON.fromJson(alias, MessageBean.class));
        TextView subtitle = title().getRootView().findViewById(R.id.toolbar_subtitle);
        // The subtitle writes the member as "Last First" without a comma, unlike the title's
        // "Stone, Bob", and leaves out the user's own address.
        assertEquals("Stone Bob", subtitle.getText().toString());
        subtitle.performClick();
        idle(300);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(GroupMemberFragment.TAG).isVisible());
    }

    @Test
    public void receivedBroadcastIsReadOnlyAndRepliedToPrivately() {
        // Carol has no stored contact, so her address is what the title shows after the reply.
        MessageBean broadcast = message("c1", "carol@example.com", ME, "office closed today");
        broadcast.setType("groupbroadcast");
        open(broadcast);
        // A received broadcast hides the compose area entirely; replying is offered through
        // replyTo instead.
        assertEquals(View.GONE, view(R.id.composeView).getVisibility());
        TextView replyTo = (TextView) view(R.id.replyTo);
        assertTrue(replyTo.isShown());
        replyTo.performClick();
        idle(500);
        // Replying switches the parent tabs' current message to a new chat addressed to the
        // broadcast's sender.
        MessageBean privateChat = ((ParentTabsFragment) chat().getParentFragment()).getCurrentMessage();
        assertEquals("chat", privateChat.getType());
        assertEquals("carol@example.com", privateChat.getTo());
        assertTrue(view(R.id.composeView).isShown());
        assertEquals("carol@example.com", title().getText().toString());
    }

    @Test
    public void readOnlyNoticeExplainsItself() {
        MessageBean notice = message("n1", DAVE, ME, "room created");
        // A groupchatad message opens read-only, and its readOnlyView explains why when tapped.
        notice.setType("groupchatad");
        open(notice);
        assertFalse(view(R.id.composeView).isShown());
        view(R.id.readOnlyView).performClick();
        // The explanation is the latest dialog, and its message view holds the read-only string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.read_only_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void voiceInputLandsInTheField() {
        open(message("b1", BOB, ME, "hi there"));
        view(R.id.voiceCommandMsg).performClick();
        // The tap starts the speech recognizer for a result; Robolectric records that intent
        // instead of running it.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("call me maybe", "call me later")));
        // Delivers a successful recognition with two candidates back to the activity, as the
        // recognizer would.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, heard);
        // the recognizer lists its candidates best first
        assertEquals("call me maybe", input().getText().toString());
        // Send is enabled because the field now has text and launch() waited for a valid gateway.
        assertTrue(view(R.id.sendMessage).isEnabled());
    }

    @Test
    public void sharedContentTabShowsTheHub() {
        open(message("b1", BOB, ME, "hi there"));
        ParentTabsFragment tabs = (ParentTabsFragment) chat().getParentFragment();
        // The shared-content item switches the parent tabs to tab 1, which holds the hub fragment.
        tap(R.id.shared_content);
        idle(100);
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(tabs.getChildFragmentManager().findFragmentByTag(HubFragment.TAG).isVisible());
    }

    @Test
    public void roomIsJoinedAndLeft() {
        MessageBean said = message("g1", DAVE, ME, "welcome");
        said.setType("groupchat");
        said.setWindowId("room1");
        open(said);
        // room1 is not joined yet, so the join prompt replaces the compose area.
        assertTrue(view(R.id.joinRoomParent).isShown());
        assertFalse(view(R.id.composeView).isShown());
        // Joining goes through the server, so the test waits for the compose area to appear.
        view(R.id.joinRoomButton).performClick();
        await(() -> view(R.id.composeView).isShown());
        assertTrue(RoomManager.getInstance().isActive("room1"));
        // Leaving is a menu item; afterwards the join prompt returns and the room is inactive.
        tap(R.id.action_leave_room);
        await(() -> view(R.id.joinRoomParent).isShown());
        assertFalse(RoomManager.getInstance().isActive("room1"));
    }

    @Test
    public void roomInvitationIsCopiedAndMailed() {
        open(message("b1", BOB, ME, "hi there"));
        // The invitation copied is the bridge address of the user's own stored contact.
        tap(R.id.action_copy_my_room_invitation);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://rooms.example.com/user", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(R.id.action_email_my_room_invitation);
        // Mailing starts a chooser on the application context; the real send intent sits inside it
        // under EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://rooms.example.com/user", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void presenceSubtitleFollowsTheNetwork() throws Exception {
        open(message("b1", BOB, ME, "hi there"));
        TextView subtitle = title().getRootView().findViewById(R.id.toolbar_subtitle);
        // the contact's presence as the server reports it replaces "pending"
        await(() -> "Away - at lunch".equals(subtitle.getText().toString()));
        assertTrue(subtitle.isShown());
        // Going offline hides the presence subtitle rather than keeping a stale value.
        network(false);
        assertFalse(subtitle.isShown());
        // back online the app fetches presence again: the open conversation shows what the server says now
        StubServer later = StubServer.start(0, JsonParser.parseString("{presence: {'bob@example.com': {showValue: 'dnd'}}}").getAsJsonObject());
        try {
            pointAt(later.umsBaseUrl());
            network(true);
            // The server's "dnd" is shown as "Do not disturb", as "away" with a status was shown
            // as "Away - at lunch".
            await(() -> "Do not disturb".equals(subtitle.getText().toString()));
            assertTrue(subtitle.isShown());
        } finally {
            // Only the second server is stopped here; the first is stopped in tearDown.
            later.stop();
        }
    }

    @Test
    public void launchIntentsOpenTheConversation() {
        store(message("b1", BOB, ME, "hi there"));
        // The sign-in is stored by hand because this launch passes its own intent instead of using
        // launchSignedIn.
        HomeTestSupport.storeSignIn(ME, "secret");
        // The msgId extra opens the stored conversation b1 right from the start.
        activity = HomeTestSupport.launch(HomeTestSupport.launcherIntent().putExtra("msgId", "b1")).get();
        await(() -> chat() != null);
        idle(500);
        assertEquals("Stone, Bob", title().getText().toString());

        // a thread with no stored conversation opens a new chat with its recipient
        activity = HomeTestSupport.launch(HomeTestSupport.launcherIntent().putExtra("launch-action", "message")
                .putExtra("threadId", "t-new").putExtra("launch-type", "chat")
                .putStringArrayListExtra("recipients", new ArrayList<>(Arrays.asList("gina@example.com")))).get();
        // Gina has no stored message, so the app creates a chat to her. The test waits until the
        // opened conversation's recipient is her address.
        await(() -> chat() != null && "gina@example.com".equals(((ParentTabsFragment) chat().getParentFragment()).getCurrentMessage().getTo()));
        assertTrue(view(R.id.composeView).isShown());
    }

    @Test
    public void newChatOpensAChatWithTheCheckedContactThatReachesTheServer() {
        launchWithServerContacts();
        // The new-chat button opens a picker; Cancel (the negative button) must open no
        // conversation.
        activity.findViewById(R.id.chat_list_fab).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertNull(chat());

        // The picker labels contacts "Last, First". Gina is only in the server's contacts, which
        // launchWithServerContacts waited for.
        newChat("Park, Gina");
        assertEquals("Park, Gina", title().getText().toString());
        type("welcome Gina");
        view(R.id.sendMessage).performClick();
        // One chosen contact makes a plain chat addressed to that contact's address.
        MessageBean sent = serverMessage("welcome Gina");
        assertEquals("gina@example.com", sent.getTo());
        assertEquals("chat", sent.getType());
    }

    @Test
    public void newChatWithSeveralContactsIsAGroupAlias() {
        launchWithServerContacts();
        newChat("Park, Gina", "Stone, Bob");
        type("welcome both");
        view(R.id.sendMessage).performClick();
        MessageBean sent = serverMessage("welcome both");
        // Two chosen contacts make a groupalias whose to holds both addresses, joined by a comma
        // with no space.
        assertEquals("gina@example.com,bob@example.com", sent.getTo());
        assertEquals("groupalias", sent.getType());
    }

    @Test
    public void newTextPushRefreshesTheMessagesList() throws Exception {
        launch();
        activity.showMessages();
        idle(300);
        // The message is on the server but not in the app until the push below makes it fetch.
        postToServer(message("h1", "hank@example.com", ME, "new text"));
        newTextPush();
        RecyclerView list = activity.findViewById(R.id.chat_list_recycler);
        await(() -> list.getAdapter().getItemCount() == 1);
        // Hank's conversation is keyed by his address, the window id that postToServer filled in
        // from the sender.
        assertEquals("new text", ConversationStore.getInstance().getMessages("hank@example.com").get(0).getBody());
    }

    @Test
    public void fetchedConversationsOpenAndTellOwnMessagesFromTheirSender() throws Exception {
        launch();
        // the server keeps no sender flag: it does not know which client asks
        MessageBean inRoom = message("g1", DAVE, ME, "welcome");
        inRoom.setType("groupchat");
        inRoom.setWindowId("room1");
        postToServer(inRoom);
        postToServer(message("b1", BOB, ME, "hi there"));
        MessageBean fromElsewhere = message("b2", ME, BOB, "sent from my desk");
        // The user's own message sent elsewhere is placed in Bob's window, so it joins Bob's
        // conversation.
        fromElsewhere.setWindowId(BOB);
        postToServer(fromElsewhere);
        newTextPush();
        await(() -> ConversationStore.getInstance().getMessage("b2") != null);
        // The app decides the sender flag itself after fetching: the room message from Dave is not
        // own, and the message from ME is.
        assertFalse(ConversationStore.getInstance().getMessage("g1").isSender());
        assertTrue(ConversationStore.getInstance().getMessage("b2").isSender());

        activity.showMessage(ConversationStore.getInstance().getMessage("g1"));
        idle(500);
        // A fetched room conversation that was never joined opens with the join prompt.
        assertTrue(view(R.id.joinRoomParent).isShown());
        activity.showMessage(ConversationStore.getInstance().getMessage("b1"));
        idle(500);
        // Tapping the title of a one-to-one chat opens the details of the other party, here Bob.
        title().performClick();
        idle(100);
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("ContactDetailDialogFragment");
        assertEquals(BOB, details.getArguments().getString("contactId"));
    }

    @Test
    public void ownMessagesFetchedBeforeTheStoredSignInIsRestoredStayOwn() throws Exception {
        MessageBean toHank = message("h1", ME, "hank@example.com", "see you at the standup");
        // An own message to Hank, placed in Hank's window.
        toHank.setWindowId("hank@example.com");
        postToServer(toHank);
        MessageBean toTeam = message("t1", ME, "team-alpha", "standup moved to 10");
        toTeam.setType("groupalias");
        toTeam.setWindowId(""); // sent to the alias with no window id
        postToServer(toTeam);
        // the start's fetch answers while the stored sign-in is still being restored
        HomeTestSupport.storeSignIn(ME, "secret");
        // The session is reset after the sign-in is stored, and the fetch is started by hand. Its
        // answer can then arrive before launch restores the sign-in.
        app().resetSession();
        ApiService.getInstance().getMessages(0, null);
        // t1 was posted last, so once it is stored the fetch has been handled.
        await(() -> ConversationStore.getInstance().getMessage("t1") != null);
        launch();
        activity.showMessages();
        idle(300);
        assertTrue(ConversationStore.getInstance().getMessage("h1").isSender());
        // The alias message sent with an empty window id is filed under its recipient
        // "team-alpha".
        assertEquals("team-alpha", ConversationStore.getInstance().getMessage("t1").getWindowId());
        RecyclerView list = activity.findViewById(R.id.chat_list_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        TextView row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_list_title);
        // The own message to Hank is listed under Hank's address, not under the user's own.
        assertEquals("hank@example.com", row.getText().toString());
    }

    @Test
    public void listFollowsTheStoreAgainOnceTheConversationIsClosed() throws Exception {
        store(message("b1", BOB, ME, "hi there"));
        launch();
        RecyclerView list = activity.findViewById(R.id.chat_list_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The conversation is opened from the list row, so closing it later returns to this list.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(500);
        assertNotNull(chat());
        // back with the toolbar's arrow
        Toolbar toolbar = activity.findViewById(R.id.content_tool_bar);
        // The toolbar's navigation button has no id of its own. It is found as the ImageButton
        // child whose drawable is the navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton && ((ImageButton) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon()) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle(500);
        // Closing removes the chat fragment, after which the list must react to the store again.
        assertNull(chat());
        postToServer(message("h1", "hank@example.com", ME, "new text"));
        newTextPush();
        // Two rows: Bob's stored conversation and Hank's, which was fetched after the push.
        await(() -> list.getAdapter().getItemCount() == 2);
    }

    // ---- the rules they rest on ----

    @Test
    public void sendButtonNeedsTextAndAMessageGateway() throws Exception {
        open(message("b1", BOB, ME, "hi there"));
        View send = view(R.id.sendMessage);
        // With an empty field, send starts disabled.
        assertFalse(send.isEnabled());
        // Whitespace only: clicking sends nothing, so Bob's conversation still holds just b1.
        type("   ");
        send.performClick();
        assertEquals(1, ConversationStore.getInstance().getMessageCount(BOB));
        type("x");
        assertTrue(send.isEnabled());
        type("");
        assertFalse(send.isEnabled());

        // a server without a message gateway: nothing can be sent
        StubServer noGateway = StubServer.start(0, JsonParser.parseString("{config: {}}").getAsJsonObject());
        try {
            pointAt(noGateway.umsBaseUrl());
            // The config must be fetched again from the new server. The wait ends once it is
            // loaded and the gateway counts as invalid.
            ApiService.getInstance().fetchServerConfig();
            await(() -> IrisUtils.getConfigBean() != null && !IrisUtils.isMessageGatewayValid());
            open(message("b2", BOB, ME, "again"));
            type("x");
            // Even with text in the field, send stays disabled without a gateway.
            assertFalse(view(R.id.sendMessage).isEnabled());
        } finally {
            noGateway.stop();
        }
    }

    @Test
    public void roomTypesDecideTheComposeArea() {
        // Erin's room is type 2 with a bridge address. It shows its own join layout, not the join
        // button or the compose area.
        MessageBean web = message("w1", "erin@example.com", ME, "meeting");
        web.setType("groupchat");
        open(web);
        assertTrue(view(R.id.webexJoinRoomLayout).isShown());
        assertFalse(view(R.id.joinRoomButton).isShown());
        assertFalse(view(R.id.composeView).isShown());

        // Bob has no conference room, so a groupchat from him is read-only and offers no join.
        MessageBean none = message("x1", BOB, ME, "no room");
        none.setType("groupchat");
        open(none);
        assertTrue(view(R.id.readOnlyView).isShown());
        assertFalse(view(R.id.joinRoomParent).isShown());
    }

    @Test
    public void failedJoinShowsAnErrorAndKeepsTheJoinButton() {
        // Ivan's room "gone" is not among the server's rooms, so joining it fails.
        MessageBean said = message("i1", "ivan@example.com", ME, "hello");
        said.setType("groupchat");
        open(said);
        view(R.id.joinRoomButton).performClick();
        // The failure shows the unable_to_process toast; the test waits for it because the join
        // runs over the network.
        await(() -> activity.getString(R.string.unable_to_process).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(R.id.joinRoomParent).isShown());
        // The button goes back to its join label, so the user can try again.
        assertEquals(activity.getString(R.string.join_room), ((TextView) view(R.id.joinRoomButton)).getText().toString());
        assertFalse(RoomManager.getInstance().isActive("gone"));
    }

    // ---- helpers ----

    private static MessageBean message(String id, String from, String to, String body) {
        // Builds a chat bean stamped with the current time; the window id stays null for
        // postToServer or the store to decide.
        MessageBean m = new MessageBean();
        m.setMsgId(id);
        m.setFrom(from);
        m.setTo(to);
        m.setBody(body);
        m.setType("chat");
        // Own exactly when sent by ME, as the app would mark it locally.
        m.setIsSender(ME.equals(from));
        m.setCreatedTs(System.currentTimeMillis());
        return m;
    }

    /**
     * The Robolectric application is the app's own IrisApp, which owns the database and the
     * session.
     */
    private static IrisApp app() {
        return (IrisApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Writes the contact straight to the database, without the server, so the titles and rooms
     * exist before any fetch.
     */
    private static void contact(String json) {
        app().getDatabase().saveContact(GSON.fromJson(json, ContactBean.class));
    }

    /**
     * Goes through the store singleton, the same one the screens read from.
     */
    private static void store(MessageBean message) {
        ConversationStore.getInstance().saveMessage(message);
    }

    /**
     * Writes the base URL preference, then reinitializes the service so later requests use it.
     */
    private static void pointAt(String umsBaseUrl) {
        AppPreferences.putString("ums_base_url", umsBaseUrl);
        ApiService.getInstance().reinitialize();
    }

    /**
     * Waits for the server config with a valid gateway, so the send buttons can be enabled in the
     * tests that follow.
     */
    private void launch() {
        activity = HomeTestSupport.launchSignedIn().get();
        ApiService.getInstance().fetchServerConfig();
        await(() -> IrisUtils.isMessageGatewayValid() && IrisUtils.getConfigBean() != null);
    }

    /** Signed in on the messages list, once the contacts fetched from the server are stored. */
    private void launchWithServerContacts() {
        // Shows the messages list, whose start fetches the contacts, and waits until Gina from the
        // server is stored.
        launch();
        activity.showMessages();
        idle(300);
        await(() -> app().getDatabase().findContact("gina@example.com") != null);
    }

    /** New chat: the named contacts checked in the picker, then OK. */
    private void newChat(String... chosen) {
        activity.findViewById(R.id.chat_list_fab).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = picker.getListView();
        // Each row is checked by clicking it when its label is among the chosen ones. Rows follow
        // the list's order, not the argument order.
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            if (Arrays.asList(chosen).contains(names.getAdapter().getItem(i).toString())) {
                names.performItemClick(null, i, i);
            }
        }
        // OK creates the conversation; idle lets it open.
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    /** Stores the message and opens it as the app's screens do (HomeScreenActivity.showMessage). */
    private void open(MessageBean message) {
        // Launches on first use only, so several opens in one test share one activity.
        if (activity == null) {
            launch();
        }
        store(message);
        // Stored first, so the conversation finds the message in the store when it opens.
        activity.showMessage(message);
        idle(500);
        // Fails here if the conversation did not open, rather than later in a view lookup.
        assertNotNull(chat());
    }

    /** Taps the options-menu item (the action bar's menu) as a user does; the conversation must show it. */
    private void tap(int id) {
        // The menu is rebuilt for the current conversation before reading it.
        activity.invalidateOptionsMenu();
        idle(100);
        Menu menu = ((Toolbar) activity.findViewById(R.id.content_tool_bar)).getMenu();
        // Asserting visibility first keeps the test from running an item the user could not see.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
    }

    private ChatFragment chat() {
        // The ChatFragment lives in the child manager of ParentTabsFragment; null when either is
        // absent, meaning no conversation is open.
        Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag(ParentTabsFragment.TAG);
        return tabs == null ? null : (ChatFragment) tabs.getChildFragmentManager().findFragmentByTag(ChatFragment.TAG);
    }

    private View view(int id) {
        // Only valid while a conversation is open; otherwise chat() is null.
        return chat().getView().findViewById(id);
    }

    private RecyclerView rows() {
        return (RecyclerView) view(R.id.chat_listView);
    }

    private EditText input() {
        return (EditText) view(R.id.messageComposeEdtText);
    }

    private TextView title() {
        return activity.findViewById(R.id.toolbar_title);
    }

    private void type(String text) {
        input().setText(text);
    }

    private static MessageBean lastStored(String windowId) {
        List<MessageBean> messages = ConversationStore.getInstance().getMessages(windowId);
        // The last in list order; fails if the window has no messages.
        return messages.get(messages.size() - 1);
    }

    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is no active network at all; online is a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
        // The connectivity broadcast lets the app's receivers react; idle then runs them.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
    }

    /** The push that tells of new messages. */
    private void newTextPush() {
        // The push is a bundle typed "NewText", wrapped in the "message" extra under the app's
        // push broadcast action.
        Bundle push = new Bundle();
        push.putString("type", "NewText");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(activity.getString(R.string.gcm_broadcast_event_name)).putExtra("message", push));
    }

    /** Someone else's message arrives at the server. */
    private void postToServer(MessageBean message) throws Exception {
        // A missing window id falls back to the sender, as for a received one-to-one message.
        if (message.getWindowId() == null) {
            message.setWindowId(message.getFrom());
        }
        // The server takes the bean wrapped as {"message": …} on its messages endpoint.
        JsonObject body = new JsonObject();
        body.add("message", GSON.toJsonTree(message));
        Request request = new Request.Builder().url(server.umsBaseUrl() + "messages")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // Uses the app's own HTTP client builder; try-with-resources closes the response.
        try (Response response = IrisUtils.createHttpClientBuilder(null).build().newCall(request).execute()) {
            assertTrue(response.isSuccessful());
        }
    }

    /** The server's copy of the message with this body (read straight from the server, waiting for the send). */
    private MessageBean serverMessage(String text) {
        // The lambda cannot assign a local variable, so the match is kept in an AtomicReference.
        AtomicReference<MessageBean> found = new AtomicReference<>();
        await(() -> {
            // since=0 asks for every message the server holds.
            Request request = new Request.Builder().url(server.umsBaseUrl() + "messages?since=0").build();
            try (Response response = IrisUtils.createHttpClientBuilder(null).build().newCall(request).execute()) {
                for (MessageBean m : GSON.fromJson(response.body().string(), MessageResponse.class).getMessages()) {
                    // If several messages share the body, the last one listed wins.
                    if (text.equals(m.getBody())) {
                        found.set(m);
                    }
                }
            } catch (java.io.IOException e) {
                // A failed read fails the test instead of counting as "not yet".
                throw new AssertionError(e);
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static void idle(long ms) {
        // Advances the paused main looper by this much simulated time, running every task that
        // falls due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper and the network threads run until the condition holds (at most ~10 s). */
    private static void await(BooleanSupplier condition) {
        // Each round advances the looper 100 ms and sleeps 50 ms of real time for the network
        // threads. 100 rounds give at most 10 s of looper time and 5 s of real sleep.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a timeout fails with an assertion.
        assertTrue(condition.getAsBoolean());
    }
}

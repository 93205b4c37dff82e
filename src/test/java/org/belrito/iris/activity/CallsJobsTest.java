/*
 * Drives the main screen through calls, call features, rooms and push-driven invitations under
 * Robolectric, each test against its own stub UMS/XSI server. launch builds the server state from
 * STATE plus per-test edits, stores the base URLs, the sign-in and the own contact, and then
 * starts the activity. The helpers tap drawer rows, views, menus and call-screen buttons, and call
 * HomeTestSupport.idle after each one so assertions see settled state. CallDevice, RoomManager and
 * ConversationStore are shared singletons, so tearDown hangs up, destroys the activity and leaves
 * rooms before stopping the server.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallDevice;
import com.belrito.android.xsilibrary.core.LoginService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.HomeTestSupport;
import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.call.CallController;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.CallDialogFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.CallsFragment;
import org.belrito.iris.fragments.ConferenceParticipantsFragment;
import org.belrito.iris.fragments.ParticipantsFragment;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.managers.RoomManager;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.stubserver.StubServer;
import org.belrito.iris.util.AppPreferences;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Calls and rooms from the main screen, against the stub UMS/XSI server. */
@RunWith(RobolectricTestRunner.class)
public class CallsJobsTest {
    /**
     * The signed-in user, which is also the key of the account in STATE's users map.
     */
    private static final String USER = "user@example.com";
    /**
     * Lenient Gson JSON. The config enables the guest client, call history, the dial pad, call
     * pull and rooms. The account carries a token from LoginService.tokenFor, a call-pull
     * endpoint, and call settings with a forwarding number and do-not-disturb on. room-1 is owned
     * by user-id and has a guest link; room-2 to room-4 exist without an owner.
     */
    private static final String STATE = "{config: {guestClientEnabled: true, basicCallHistoryEnabled: true, dialpadDisplayEnabled: true, callPullEnabled: true,"
            + " deploymentModel: {components: {rooms: true}}}, users: {'" + USER + "': {token: '"
            + LoginService.tokenFor(USER, "secret") + "', password: 'secret', profile: {userId: 'user-id', firstName: 'Ann'},"
            + " callPull: {endpoint: {number: '+1 555 0100'}}, callSettings: {call_fwd_201: '5550111', donotdisturb: true}}},"
            + " rooms: {'room-1': {owner: 'user-id', roomId: 'room-1', type: 1, guestLink: 'https://guest.example.com/room-1'},"
            + " 'room-2': {roomId: 'room-2', type: 1}, 'room-3': {roomId: 'room-3', type: 1}, 'room-4': {roomId: 'room-4', type: 1}}}";

    /**
     * Set by launch and stopped in tearDown; it stays null when a test fails before launch.
     */
    private StubServer server;
    private ActivityController<HomeScreenActivity> controller;
    private HomeScreenActivity home;

    /** Starts the stub server (state patched by edits) and the signed-in screen with the intent. */
    private HomeScreenActivity launch(Intent intent, String... edits) throws Exception {
        JsonObject state = JsonParser.parseString(STATE).getAsJsonObject();
        for (String edit : edits) {
            JsonObject patch = JsonParser.parseString(edit).getAsJsonObject();
            for (String part : patch.keySet()) {
                // A key that is neither user nor an existing part gives null here and fails in the
                // merge below, so edits can only touch parts STATE already has.
                JsonObject target = part.equals("user") ? state.getAsJsonObject("users").getAsJsonObject(USER) : state.getAsJsonObject(part);
                // Only the first level inside a part is merged; a nested object replaces the whole
                // old value rather than being merged into it.
                patch.getAsJsonObject(part).entrySet().forEach(e -> {
                    if (e.getValue().isJsonNull()) {
                        target.remove(e.getKey());
                    } else {
                        target.add(e.getKey(), e.getValue());
                    }
                });
            }
        }
        // The server is started from the patched state before any preference is written, because
        // the URLs come from it.
        server = StubServer.start(0, state);
        AppPreferences.putString("ums_base_url", server.umsBaseUrl());
        AppPreferences.putString("xsi_base_url", server.xsiBaseUrl());
        // The sign-in is stored before launch; the contact below is written to the app database
        // directly.
        HomeTestSupport.storeSignIn(USER, "secret");
        // the own contact as contact sync stores it: a chat room and a dial-in bridge
        ((IrisApp) RuntimeEnvironment.getApplication()).getDatabase().saveContact(new Gson().fromJson("{contactId: 'user-id',"
                + " address: '" + USER + "', conferenceRooms: [{roomId: 'room-1', roomType: 1, bridgeAddress: 'https://rooms.example.com/room-1'},"
                + " {roomId: 'bridge-1', roomType: 3, bridgeAddress: 'sip:+15550199@bridge.example.com'}],"
                + " profile: {contactId: 'user-id', userId: '" + USER + "', confCallId: '5550199', confCallPin: '1234'}}", ContactBean.class));
        // Launch comes last, so the activity finds the server, preferences, sign-in and contact
        // already in place.
        controller = HomeTestSupport.launch(intent);
        home = controller.get();
        return home;
    }

    /**
     * A plain launcher start with no edits.
     */
    private HomeScreenActivity launch() throws Exception {
        return launch(HomeTestSupport.launcherIntent());
    }

    @After
    public void tearDown() throws Exception {
        // Hangs up any call a test left on the shared CallDevice, then lets the results settle
        // before the activity goes.
        CallDevice.getInstance().hangUp();
        HomeTestSupport.idle();
        if (controller != null) {
            // Takes the activity through pause, stop and destroy so it does not stay alive into
            // the next test.
            controller.pause().stop().destroy();
        }
        // the app's managers outlive the test: rooms joined here are left
        for (int i = 1; i <= 5; i++) {
            // room-1 to room-5 cover every room the tests join. The inner loop waits up to 50 × 20
            // ms = 1 s per room in case isActive turns false only later.
            if (RoomManager.getInstance().isActive("room-" + i)) {
                RoomManager.getInstance().leaveRoom("room-" + i, true);
            }
            for (int wait = 0; wait < 50 && RoomManager.getInstance().isActive("room-" + i); wait++) {
                Thread.sleep(20);
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    private MemberAdapter drawer() {
        // The drawer list's adapter, which maps menu ids to row positions and items.
        return (MemberAdapter) ((RecyclerView) home.findViewById(R.id.RecyclerView)).getAdapter();
    }

    /** Taps the drawer row with the menu id. */
    private void tapDrawer(int menuId) {
        // getPositionForId gives -1 for a row that is not shown; the assert message names the
        // missing id.
        int position = drawer().getPositionForId(menuId);
        assertTrue("no drawer row " + menuId, position >= 0);
        // Goes through the activity's own item handler rather than a view click, then waits.
        home.onItemClick(position);
        HomeTestSupport.idle();
    }

    private void click(int viewId) {
        // A direct performClick on one of the activity's views; the view must exist, or
        // findViewById returns null and the call throws NullPointerException.
        home.findViewById(viewId).performClick();
        HomeTestSupport.idle();
    }

    private Fragment content() {
        // The fragment in the main content frame, or null when nothing is shown there.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static Call current() {
        // The call in progress on the shared device, or null when there is none.
        return CallDevice.getInstance().getCurrentCall();
    }

    /** Picks the item with the title in the open context menu. */
    private void chooseFromMenu(int titleRes) {
        // The latest dialog must be a showing platform AlertDialog; the item is found by comparing
        // its text with the string resource.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no context menu", dialog instanceof AlertDialog && dialog.isShowing());
        ListView items = ((AlertDialog) dialog).getListView();
        String title = home.getString(titleRes);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                // performItemClick on the shadow fires the list's click listener just as a tap
                // would.
                shadowOf(items).performItemClick(i);
                HomeTestSupport.idle();
                return;
            }
        }
        // Reached only when no item matched, which fails the test and names the wanted title.
        throw new AssertionError("no menu item " + title);
    }

    private void type(String text) {
        View root = content().getView();
        // Uses the dial pad's number field when the content has one, and the generic screen input
        // otherwise; the text is set directly without key events.
        EditText field = root.findViewById(R.id.dial_number) != null ? root.findViewById(R.id.dial_number) : root.findViewById(R.id.screen_input);
        field.setText(text);
    }

    @Test
    public void dialPadDialsAndTheInCallBarFollowsTheCall() throws Exception {
        launch();
        // The drawer's dial-pad row fills the content frame; typing a number and pressing the call
        // button then dials it.
        tapDrawer(1009);
        type("5550123");
        click(R.id.callbutton);
        assertEquals("5550123", current().getNumber());
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(CallController.DIALOG_TAG));
        // the drawer's dial pad closes and its row hides while the call is up
        assertNull(content());
        assertFalse(drawer().getItemById(1009).isVisible());
        assertEquals(View.VISIBLE, home.findViewById(R.id.call_progress_bar).getVisibility());
        assertEquals(home.getString(R.string.call_state_dialing), ((TextView) home.findViewById(R.id.callProgressText)).getText().toString());
        // Answering switches the bar from the dialing text to a running timer; advancing the
        // looper by 1 s lets the timer tick and show as 0:ss.
        CallDevice.getInstance().answer(current());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((TextView) home.findViewById(R.id.callProgressText)).getText().toString().matches("0:\\d\\d"));
        // a tap on the bar ends the call: bar gone, dial-pad row back, call history has it
        click(R.id.call_progress_bar);
        assertNull(current());
        assertEquals(View.GONE, home.findViewById(R.id.call_progress_bar).getVisibility());
        assertTrue(drawer().getItemById(1009).isVisible());
        // This row shows CallsFragment, whose first history entry is the number just dialled.
        tapDrawer(1010);
        assertTrue(content() instanceof CallsFragment);
        assertEquals("5550123", ((ListView) content().getView().findViewById(R.id.screen_list)).getAdapter().getItem(0));
    }

    private static Intent callLink(String type, String recipient) {
        // Sets the extras a call link carries: launch-action call, the link type (number, contact
        // or room), and a one-item recipients list.
        return HomeTestSupport.launcherIntent().putExtra("launch-action", "call").putExtra("launch-type", type)
                .putStringArrayListExtra("recipients", new ArrayList<>(Arrays.asList(recipient)));
    }

    @Test
    public void deepLinkDialsTheNumber() throws Exception {
        // The space in the recipient is dropped: 555 0177 is dialled as 5550177.
        launch(callLink("number", "555 0177"));
        assertEquals("5550177", current().getNumber());
    }

    @Test
    public void callMyRoomFromTheDrawerAndByALongPress() throws Exception {
        launch();
        // without video calling there is no voice/video choice: the room's bridge is called at once
        click(R.id.callRoomId);
        // The own contact's confCallId 5550199 and confCallPin 1234 give the dial string
        // 5550199,,1234#, and the call carries room-1 as its room.
        assertEquals("5550199,,1234#", current().getNumber());
        assertEquals(1, current().getCallType());
        assertEquals("room-1", current().getRoomId());
        // After a long press on the header shortcut, the current call reports a different call
        // type than after a plain tap.
        home.onLongClick(home.findViewById(R.id.shortcut_call_room_layout));
        HomeTestSupport.idle();
        assertEquals(4097, current().getCallType());
        // a tap on the drawer header's "My room" does what the call-room view does
        click(R.id.shortcut_call_room_layout);
        assertEquals("5550199,,1234#", current().getNumber());
        assertEquals(1, current().getCallType());
        home.onLongClick(home.findViewById(R.id.shortcut_call_room_layout));
        HomeTestSupport.idle();
        // After another long press, tapping drawer row 1002 leaves the current call with the same
        // type as a plain tap.
        tapDrawer(1002);
        assertEquals(1, current().getCallType());
    }

    @Test
    public void pullCallDialsTheCallOnTheOtherDevice() throws Exception {
        launch();
        click(R.id.shortcut_pull_call_layout);
        // The stub endpoint number +1 555 0100 is dialled with its spaces removed, and the call is
        // marked as pulled.
        assertEquals("+15550100", current().getNumber());
        assertTrue(current().isPulled());
    }

    @Test
    public void pullCallErrorShowsTheMessage() throws Exception {
        // The edit removes callPull from the account, so instead of dialling, the app shows
        // pull_call_error in an alert.
        launch(HomeTestSupport.launcherIntent(), "{user: {callPull: null}}");
        click(R.id.shortcut_pull_call_layout);
        assertNull(current());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(home.getString(R.string.pull_call_error), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    /** The call screen's buttons open the number entry of their kind; its number goes to the call. */
    private void onCallScreen(int button) {
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(CallController.DIALOG_TAG))
                .getDialog().findViewById(button).performClick();
        HomeTestSupport.idle();
    }

    private void fromCallScreen(int button, String number) {
        // The call-screen button must put a CallDialogFragment into the content frame; the number
        // is typed there and its action button pressed.
        onCallScreen(button);
        assertTrue(content() instanceof CallDialogFragment);
        type(number);
        content().getView().findViewById(R.id.screen_action).performClick();
        HomeTestSupport.idle();
    }

    @Test
    public void newCallTransferAndConferenceScreens() throws Exception {
        launch();
        tapDrawer(1009);
        type("5550139");
        click(R.id.callbutton);
        // The new call to 5550140 becomes the current call, and the entry screen closes.
        fromCallScreen(R.id.call_dialog_add, "5550140");
        assertEquals("5550140", current().getNumber());
        assertNull(content());

        // The conference's first remote party shows the number that was added, 5550141.
        fromCallScreen(R.id.call_dialog_conference, "5550141");
        Call conference = current();
        assertEquals("5550141", conference.getRemoteContactInfosList().get(0).getDisplayName());
        // the conference's parties
        onCallScreen(R.id.call_dialog_participants);
        Fragment parties = home.getSupportFragmentManager().findFragmentByTag(ConferenceParticipantsFragment.TAG);
        // The participants screen, found by ConferenceParticipantsFragment.TAG, lists that same
        // party first.
        assertEquals("5550141", ((ListView) parties.getView().findViewById(R.id.screen_list)).getAdapter().getItem(0));

        fromCallScreen(R.id.call_dialog_transfer, "5550142");
        // After a transfer no call is current; the last dialled call records 5550142 as its
        // transfer target.
        assertNull(current());
        Call transferred = CallDevice.getInstance().getDialledCalls().get(CallDevice.getInstance().getDialledCalls().size() - 1);
        assertEquals("5550142", transferred.getTransferredTo());
    }

    @Test
    public void callSettingsAndForwardingComeFromTheXsiServer() throws Exception {
        launch();
        // This row opens CallSettingsFragment. Item 1 of its list opens forwarding, whose first
        // row shows the stub's call_fwd_201 value, 5550111.
        tapDrawer(1034);
        assertTrue(content() instanceof CallSettingsFragment);
        shadowOf((ListView) content().getView().findViewById(R.id.screen_list)).performItemClick(1);
        HomeTestSupport.idle();
        ListView rows = content().getView().findViewById(R.id.screen_list);
        assertEquals(home.getString(R.string.forwarding_to, "5550111"), rows.getAdapter().getItem(0));
        type("5550112");
        click(R.id.screen_action);
        // Saving updates the row in place; fetchCallSettings().blockingFirst() then reads the
        // server directly, proving the value was sent and not only displayed.
        assertEquals(home.getString(R.string.forwarding_to, "5550112"), rows.getAdapter().getItem(0));
        // the server keeps it
        assertEquals("5550112", SessionManager.getInstance().fetchCallSettings()
                .blockingFirst().get("call_fwd_201").getAsString());
    }

    @Test
    public void doNotDisturbFromTheServerShowsOnTheCallForwardRow() throws Exception {
        launch();
        // donotdisturb true in the stub account puts the dnd_enabled subtitle on row 1013 right
        // after launch.
        assertEquals(R.string.dnd_enabled, drawer().getItemById(1013).getSubtitleRes());
        // opening the drawer fetches the config, which rebuilds the rows: the line stays
        Object row = drawer().getItemById(1013);
        ((DrawerLayout) home.findViewById(R.id.DrawerLayout)).openDrawer(Gravity.START, false);
        // Polls up to 250 × 20 ms = 5 s until the adapter holds a new row object, which proves the
        // rows were rebuilt, then checks that the subtitle survived.
        for (int i = 0; i < 250 && drawer().getItemById(1013) == row; i++) {
            Thread.sleep(20);
            HomeTestSupport.idle();
        }
        assertNotSame(row, drawer().getItemById(1013));
        assertEquals(R.string.dnd_enabled, drawer().getItemById(1013).getSubtitleRes());
    }

    /** A message of my room's group chat, as the chat stores it. */
    private static void roomMessage() {
        // A group-chat message with window id room-1, saved in the shared ConversationStore so the
        // chat holds it when the room is used.
        MessageBean message = new MessageBean();
        message.setMsgId("m1");
        message.setWindowId("room-1");
        message.setType("groupchat");
        message.setFrom(USER);
        message.setTo(USER);
        message.setIsSender(false);
        message.setBody("hi");
        message.setCreatedTs(1000);
        ConversationStore.getInstance().saveMessage(message);
    }

    @Test
    public void joinAndLeaveMyRoomFromTheDrawer() throws Exception {
        launch();
        roomMessage();
        click(R.id.joinRoomId);
        // idleFor 300 ms advances the looper clock to run delayed tasks that a plain idle leaves
        // queued; idle then waits for whatever follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        HomeTestSupport.idle();
        assertTrue(RoomManager.getInstance().isActive("room-1"));
        // the drawer offers to leave it now
        ((DrawerLayout) home.findViewById(R.id.DrawerLayout)).openDrawer(Gravity.START, false);
        HomeTestSupport.idle();
        // While the room is active, the same drawer view reads menu_leave_room, and clicking it
        // leaves the room.
        assertEquals(home.getString(R.string.menu_leave_room), ((TextView) home.findViewById(R.id.joinRoomId)).getText().toString());
        click(R.id.joinRoomId);
        assertFalse(RoomManager.getInstance().isActive("room-1"));
    }

    @Test
    public void roomInvitationAndGuestLinkFromTheMoreMenu() throws Exception {
        launch();
        // The clipboard is read back from the system service to check what each menu choice
        // copied.
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        click(R.id.shortcut_more_layout);
        // Before any join, the invitation text is built from the bridgeAddress of the own
        // contact's chat room.
        chooseFromMenu(R.string.copy_my_room_invitation);
        assertEquals(home.getString(R.string.room_invitation_text, "https://rooms.example.com/room-1"),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        click(R.id.shortcut_more_layout);
        chooseFromMenu(R.string.email_my_room_invitation);
        // The started intent wraps the mail intent in EXTRA_INTENT, and the mail carries the same
        // invitation text.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.room_invitation_text, "https://rooms.example.com/room-1"), mail.getStringExtra(Intent.EXTRA_TEXT));
        // the guest link is the one the server gave when the room was joined
        roomMessage();
        click(R.id.joinRoomId);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        HomeTestSupport.idle();
        click(R.id.shortcut_more_layout);
        chooseFromMenu(R.string.copy_guest_join_link);
        // After joining, the copied guest link is room-1's guestLink from the stub state.
        assertEquals("https://guest.example.com/room-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private void gcm(String type, Bundle data) {
        // Packs a push message as a Bundle with a type and optional data, sends it through
        // LocalBroadcastManager under the gcm_broadcast_event_name action, then waits.
        Bundle message = new Bundle();
        message.putString("type", type);
        message.putBundle("data", data);
        LocalBroadcastManager.getInstance(home)
                .sendBroadcast(new Intent(home.getString(R.string.gcm_broadcast_event_name)).putExtra("message", message));
        HomeTestSupport.idle();
    }

    @Test
    public void mucInvitesFromGcm() throws Exception {
        // The launch extras name room-2 and set the accept flag; the GcJoin message then joins
        // that room.
        launch(HomeTestSupport.launcherIntent().putExtra("mucgcjoin", true).putExtra("roomId", "room-2")
                .putExtra("mucAcceptGcJoinInviteNotification", true));
        gcm("GcJoin", null);
        assertTrue(RoomManager.getInstance().isActive("room-2"));
        Bundle data = new Bundle();
        data.putString("roomId", "room-3");
        // MUC_JOIN_ACCEPTED takes the room id from its data bundle, here room-3.
        gcm("MUC_JOIN_ACCEPTED", data);
        assertTrue(RoomManager.getInstance().isActive("room-3"));
        gcm("MUC_JOIN_REJECTED", null);
        // A rejection only shows a toast with room_access_rejected.
        assertEquals(home.getString(R.string.room_access_rejected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callIntentsFromNotificationsAndWidgets() throws Exception {
        launch();
        // missed calls while in the background: the call log opens on return
        controller.pause();
        controller.newIntent(new Intent("action_missed_calls"));
        assertNull(content());
        controller.resume();
        HomeTestSupport.idle();
        assertTrue(content() instanceof CallsFragment);
        // the call widget: the dial pad without a call, back to the call screen during one
        controller.newIntent(new Intent("action_voice_call"));
        HomeTestSupport.idle();
        // With no call up, the voice-call intent shows the dial-pad dialog, found by its tag.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("DialPadDialogFragment"));
        click(R.id.callRoomId);
        // Minimizing hides the call screen; during a call, the same intent brings the call screen
        // back instead of the dial pad.
        onCallScreen(R.id.call_dialog_minimize);
        assertFalse(CallController.getInstance().isCallScreenVisible());
        controller.newIntent(new Intent("action_voice_call"));
        HomeTestSupport.idle();
        assertTrue(CallController.getInstance().isCallScreenVisible());
    }

    // ---- the branches the jobs rest on ----

    @Test
    public void withNothingToPullTheDrawerOffersNoPull() throws Exception {
        // An empty callPull object leaves nothing to pull: row 1029 is absent (-1) and the header
        // shortcut is disabled.
        launch(HomeTestSupport.launcherIntent(), "{user: {callPull: {}}}");
        assertEquals(-1, drawer().getPositionForId(1029));
        assertFalse(home.findViewById(R.id.shortcut_pull_call_layout).isEnabled());
    }

    @Test
    public void deepLinkToAContactDialsItsPreferredNumber() throws Exception {
        ((IrisApp) RuntimeEnvironment.getApplication()).getDatabase().saveContact(new Gson().fromJson(
                "{contactId: 'bob@example.com', address: 'bob@example.com', phoneNumbers: [{type: 2, number: '5550188'}]}", ContactBean.class));
        // The contact saved before launch has a single phone number, and the contact link dials
        // that number.
        launch(callLink("contact", "bob@example.com"));
        assertEquals("5550188", current().getNumber());
    }

    @Test
    public void deepLinkToAContactNobodyKnowsCallsNoneAndReleasesTheScreen() throws Exception {
        // An unknown contact dials nothing, and no dialog is left showing afterwards.
        launch(callLink("contact", "nobody@example.com"));
        assertNull(current());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deepLinkToARoomCallsItsBridge() throws Exception {
        ((IrisApp) RuntimeEnvironment.getApplication()).getDatabase().saveContact(new Gson().fromJson("{contactId: 'bob@example.com',"
                + " address: 'bob@example.com', conferenceRooms: [{roomId: 'bob-bridge', roomType: 3, bridgeAddress: 'sip:+15550155@bridge.example.com'}]}",
                ContactBean.class));
        // The room link calls the contact's bridge: the number is the user part of the sip
        // address, +15550155, and the room id is bob-bridge.
        launch(callLink("room", "bob@example.com"));
        assertEquals("+15550155", current().getNumber());
        assertEquals("bob-bridge", current().getRoomId());
    }

    @Test
    public void deepLinkWithPreviewOpensTheDialPadWithTheNumber() throws Exception {
        // With previewUrlSchemeNumberToDialInDialPad in the config, the link fills the dial pad's
        // number field instead of dialling.
        launch(callLink("number", "5550177"), "{config: {previewUrlSchemeNumberToDialInDialPad: true}}");
        assertNull(current());
        assertEquals("5550177", ((EditText) content().getView().findViewById(R.id.dial_number)).getText().toString());
    }

    @Test
    public void deepLinkDuringACallAsksVoiceOrVideo() throws Exception {
        // A call dialled on the shared device before launch is still current, so the link asks
        // through a menu, and choosing video_call makes 5550177 the current call.
        CallDevice.getInstance().dial("5550100", 1);
        launch(callLink("number", "5550177"));
        assertEquals("5550100", current().getNumber());
        chooseFromMenu(R.string.video_call);
        assertEquals("5550177", current().getNumber());
        assertEquals(2, current().getCallType());
    }

    @Test
    public void participantsOfARoomCallAreTheRoomChats() throws Exception {
        launch();
        roomMessage();
        click(R.id.callRoomId);
        onCallScreen(R.id.call_dialog_participants);
        Fragment participants = home.getSupportFragmentManager().findFragmentByTag(ParticipantsFragment.TAG);
        // The participants screen of a room call gets the room id and the my_room title as
        // fragment arguments.
        assertEquals("room-1", participants.getArguments().getString("roomId"));
        assertEquals(home.getString(R.string.my_room), participants.getArguments().getString("toolbartitle"));
    }

    @Test
    public void mucInviteAsksBeforeJoining() throws Exception {
        // With neither an accept nor a reject flag, MucInvite shows a question dialog: the
        // negative button leaves room-4 alone, and the positive one joins it.
        launch(HomeTestSupport.launcherIntent().putExtra("roomId", "room-4"));
        gcm("MucInvite", null);
        // Cancel leaves the room alone; only the positive button joins
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        HomeTestSupport.idle();
        assertFalse(RoomManager.getInstance().isActive("room-4"));
        gcm("MucInvite", null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeTestSupport.idle();
        assertTrue(RoomManager.getInstance().isActive("room-4"));
    }

    @Test
    public void rejectedInviteIsDropped() throws Exception {
        // The reject flag set at launch drops both the GcJoin and the later MucInvite for room-5.
        launch(HomeTestSupport.launcherIntent().putExtra("mucgcjoin", true).putExtra("roomId", "room-5")
                .putExtra("mucRejectGcJoinInviteNotification", true));
        gcm("GcJoin", null);
        gcm("MucInvite", null);
        assertFalse(RoomManager.getInstance().isActive("room-5"));
        // no invitation is asked about (the only dialog is the platform's Play services notice)
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog shown during the test is checked, not only the latest.
            assertFalse(dialog instanceof androidx.appcompat.app.AlertDialog);
        }
    }
}

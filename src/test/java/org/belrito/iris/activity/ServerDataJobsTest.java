/*
 * Robolectric tests that take contacts, conversations, the user's own room bridge and voice
 * messages only from a StubServer seeded with STATE. They check what the home screen lists or
 * dials from that data. Each test starts the server, points the app at it, stores a sign-in and
 * launches HomeScreenActivity with an intent. tearDown hangs up any call a test placed, destroys
 * the activity and stops the server. Drawer rows are opened through home.onItemClick with the
 * adapter position of a menu id, so the drawer is never laid out.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.common.calls.CallDevice;
import com.belrito.android.xsilibrary.core.LoginService;
import com.google.gson.JsonParser;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.HomeTestSupport;
import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.stubserver.StubServer;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.voicemail.VoicemailFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** Contacts, the own room bridge and voice messages come from the servers alone. */
@RunWith(RobolectricTestRunner.class)
public class ServerDataJobsTest {
    private static final String USER = "user@example.com";
    /**
     * The literal's bytes are Base64-encoded with NO_WRAP, so the voice message content sits on
     * one line inside a JSON string.
     */
    private static final String WAV = Base64.encodeToString("RIFF....WAVE".getBytes(), Base64.NO_WRAP);
    /**
     * Seed for the stub. Bob's message has createdTs 1 and Cy's 0, and the title test expects
     * Bob's conversation at position 0. The own contact carries the bridge room and the confCallId
     * and confCallPin that "call my room" dials. Bob alone is a favorite with a phone number. The
     * two voice messages are 600000 ms (ten minutes) apart.
     */
    private static final String STATE = "{config: {deploymentModel: {components: {rooms: true}}}, users: {'" + USER + "': {token: '"
            + LoginService.tokenFor(USER, "secret") + "', password: 'secret', profile: {userId: 'user-id'},"
            + " callSettings: {visual_voicemail: true}, voicemail: [{id: 'vm1', time: 1700000000000, content: '" + WAV + "'},"
            + " {id: 'vm2', time: 1700000600000, content: '" + WAV + "'}]}},"
            + " messages: {'bob@example.com': [{msgId: 'b1', windowId: 'bob@example.com', from: 'bob@example.com', to: '" + USER + "',"
            + " type: 'chat', body: 'hi', createdTs: 1}], 'cy@example.com': [{msgId: 'c1', windowId: 'cy@example.com',"
            + " from: 'cy@example.com', to: '" + USER + "', type: 'chat', body: 'lunch today?', createdTs: 0}]},"
            + " contacts: {'" + USER + "': [{contactId: 'user-id', address: '" + USER + "',"
            + " conferenceRooms: [{roomId: 'bridge-1', roomType: 3, bridgeAddress: 'sip:+15550199@bridge.example.com'}],"
            + " profile: {contactId: 'user-id', userId: '" + USER + "', loginName: 'user', confCallId: '5550199', confCallPin: '1234'}},"
            + " {contactId: 'bob@example.com', address: 'bob@example.com', firstName: 'Bob', lastName: 'Stone', favorite: true,"
            + " phoneNumbers: [{type: 2, number: '5550188'}]},"
            + " {contactId: 'cy@example.com', address: 'cy@example.com', firstName: 'Cy', lastName: 'Ames'}]}}";

    private StubServer server;
    /**
     * Null when launch never ran, so tearDown destroys only a controller that exists.
     */
    private ActivityController<HomeScreenActivity> controller;
    private HomeScreenActivity home;

    /** The stub server with STATE, then the signed-in screen launched with the intent. */
    private void launch(Intent intent) throws Exception {
        // Port 0 lets the stub pick a free port, whose URLs are then stored for the app.
        server = StubServer.start(0, JsonParser.parseString(STATE).getAsJsonObject());
        AppPreferences.putString("ums_base_url", server.umsBaseUrl());
        AppPreferences.putString("xsi_base_url", server.xsiBaseUrl());
        HomeTestSupport.storeSignIn(USER, "secret");
        controller = HomeTestSupport.launch(intent);
        home = controller.get();
    }

    @After
    public void tearDown() {
        // CallDevice is a singleton, so a call placed by a deep link would otherwise still be
        // current in the next test.
        CallDevice.getInstance().hangUp();
        HomeTestSupport.idle();
        if (controller != null) {
            // The activity is taken through pause and stop before destroy, and before the server
            // goes away.
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    private void tapDrawer(int menuId) {
        int position = ((MemberAdapter) ((RecyclerView) home.findViewById(R.id.RecyclerView)).getAdapter()).getPositionForId(menuId);
        // A negative position means the config has no such row; the assertion names the missing
        // id.
        assertTrue("no drawer row " + menuId, position >= 0);
        // onItemClick is called with the adapter position directly, which skips laying out and
        // tapping the drawer list.
        home.onItemClick(position);
        HomeTestSupport.idle();
    }

    private ListView shownList(Fragment screen) {
        return screen.requireView().findViewById(R.id.screen_list);
    }

    private ListView contentList() {
        return shownList(home.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }

    /**
     * Copies the adapter's items into an array so Arrays.asList can compare them with expected
     * strings by equals.
     */
    private static Object[] rows(ListView list) {
        Object[] rows = new Object[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getAdapter().getItem(i);
        }
        return rows;
    }

    @Test
    public void directoryListsTheServersContactsAndOpensOne() throws Exception {
        launch(HomeTestSupport.launcherIntent());
        tapDrawer(1007);
        ListView list = contentList();
        // Directory rows are expected as "Last, First", for example "Stone, Bob".
        assertTrue(Arrays.asList(rows(list)).containsAll(Arrays.asList("Ames, Cy", "Stone, Bob")));
        int bob = Arrays.asList(rows(list)).indexOf("Stone, Bob");
        // performItemClick uses Bob's index as both position and id.
        list.performItemClick(null, bob, bob);
        HomeTestSupport.idle();
        Fragment details = home.getSupportFragmentManager().findFragmentByTag("ContactDetailDialogFragment");
        // In the contact detail dialog the first row is the name and the second the stored phone
        // number.
        assertEquals("Stone, Bob", shownList(details).getAdapter().getItem(0));
        assertEquals("5550188", shownList(details).getAdapter().getItem(1));
    }

    @Test
    public void favoritesShowsTheContactsMarkedOnTheServer() throws Exception {
        launch(HomeTestSupport.launcherIntent());
        tapDrawer(1005);
        // Only Bob is marked favorite in STATE, so the favorites list holds his row alone.
        assertEquals(Arrays.asList("Stone, Bob"), Arrays.asList(rows(contentList())));
    }

    @Test
    public void contactDeepLinkDialsTheContactsNumber() throws Exception {
        // A call deep link of type contact names the contact by address in recipients; the number
        // dialled is the one stored for that contact.
        launch(HomeTestSupport.launcherIntent().putExtra("launch-action", "call").putExtra("launch-type", "contact")
                .putStringArrayListExtra("recipients", new ArrayList<>(Arrays.asList("bob@example.com"))));
        assertEquals("5550188", CallDevice.getInstance().getCurrentCall().getNumber());
    }

    /** The landing conversation list once the server's two conversations are in it. */
    private RecyclerView conversations() throws Exception {
        home.showMessages();
        HomeTestSupport.idle();
        RecyclerView list = home.findViewById(R.id.chat_list_recycler);
        // The server's conversations arrive after showMessages returns, so this waits up to 100
        // rounds of 50 ms for two items. On timeout the list is returned with what it has.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(50);
            HomeTestSupport.idle();
        }
        return list;
    }

    @Test
    public void conversationTitleShowsTheContactsName() throws Exception {
        launch(HomeTestSupport.launcherIntent());
        RecyclerView list = conversations();
        // Zero measure specs are UNSPECIFIED. The explicit layout then creates view holders so
        // position 0 can be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Stone, Bob", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.chat_list_title)).getText().toString());
    }

    @Test
    public void backClosesTheLandingListsSearchBeforeLeaving() throws Exception {
        launch(HomeTestSupport.launcherIntent());
        RecyclerView list = conversations();
        View newChat = home.findViewById(R.id.chat_list_fab);
        // The landing list's search lives in menu_tool_bar, not in the content toolbar.
        MenuItem search = ((Toolbar) home.findViewById(R.id.menu_tool_bar)).getMenu().findItem(R.id.action_search);
        assertTrue(search.isVisible());
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("lunch", false);
        HomeTestSupport.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, newChat.getVisibility());

        // Back collapses the search first: both conversations and the new-chat button come back,
        // and the screen stays.
        home.onBackPressed();
        HomeTestSupport.idle();
        assertFalse(search.isActionViewExpanded());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, newChat.getVisibility());
    }

    @Test
    public void callMyRoomDialsTheOwnBridgeWithItsPin() throws Exception {
        launch(HomeTestSupport.launcherIntent());
        home.findViewById(R.id.callRoomId).performClick();
        HomeTestSupport.idle();
        // Expected number: the bridge's confCallId, two commas as dial pauses, the confCallPin,
        // then '#'.
        assertEquals("5550199,,1234#", CallDevice.getInstance().getCurrentCall().getNumber());
    }

    @Test
    public void voicemailScreenListsTheServersVoiceMessagesNewestFirst() throws Exception {
        // The action_voicemail intent opens VoicemailFragment at launch, found by its tag.
        launch(HomeTestSupport.launcherIntent().setAction("action_voicemail"));
        Fragment screen = home.getSupportFragmentManager().findFragmentByTag(VoicemailFragment.TAG);
        DateFormat format = DateFormat.getDateTimeInstance();
        // Rows are formatted with the default date-time format. The later message, 600000 ms after
        // the other, must come first.
        assertEquals(Arrays.asList(format.format(new Date(1700000600000L)), format.format(new Date(1700000000000L))),
                Arrays.asList(rows(shownList(screen))));
    }
}

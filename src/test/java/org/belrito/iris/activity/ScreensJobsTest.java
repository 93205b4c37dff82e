/*
 * Robolectric tests of the home screen's navigation. Each test starts a loopback StubServer, whose
 * config decides the drawer rows and the landing list, and launches HomeScreenActivity through
 * HomeTestSupport. It then drives the drawer, Back, toolbar search, the VoIP switch or a
 * night-mode configuration change. The checks are which fragment sits in content_frame or
 * menu_frame and how deep the back stack is. The drawer draws no frames here, so the helpers open
 * it, lay out its RecyclerView by hand and step its slide before any row is read. Night mode and
 * the outgoing call option live beyond one test, so the fields capture them and tearDown writes
 * them back.
 */
package org.belrito.iris.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.xsilibrary.core.LoginService;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.HomeTestSupport;
import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.AboutFragment;
import org.belrito.iris.fragments.CallForwardFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.CallsFragment;
import org.belrito.iris.fragments.ContactsFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.FavoritesFragment;
import org.belrito.iris.fragments.GroupsFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.ParentTabsFragment;
import org.belrito.iris.fragments.PersonalAssistantFragment;
import org.belrito.iris.fragments.PreferencesFragment;
import org.belrito.iris.fragments.UserProfileFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.stubserver.StubServer;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.DynamicBrandingUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The drawer and the screens of the main screen, back, search, VoIP switch, rebuild. */
@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {
    /**
     * Account name used both as the key of the server's users map and for the stored sign-in, so
     * the two must match for the launch to sign in.
     */
    private static final String USER = "user@example.com";
    /**
     * Default config for launch(). JsonParser accepts the unquoted keys. The drawer test opens the
     * dial pad (1009) and recent calls (1010) rows with this config.
     */
    private static final String CONFIG = "{dialpadDisplayEnabled: true, basicCallHistoryEnabled: true}";

    // process-wide state this test changes, put back afterwards
    private final int nightMode = AppCompatDelegate.getDefaultNightMode();
    /**
     * JUnit builds a new instance for each test, so these initialisers read the values before the
     * test body changes them.
     */
    private final int callOption = CallSettings.getInstance().getOutgoingCallOption();
    /**
     * Set by launchWithServer and still null in a test that never launched, which is why tearDown
     * checks it.
     */
    private StubServer server;

    @After
    public void tearDown() {
        // The restore happens even after a failed assertion, so a later test never starts in night
        // mode or with this test's call option.
        AppCompatDelegate.setDefaultNightMode(nightMode);
        CallSettings.getInstance().setOutgoingCallOption(callOption);
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Signs in against the loopback server, whose config has the given members. The config is
     * fetched first, so the drawer is built from it (and not from one an earlier test left).
     */
    private ActivityController<HomeScreenActivity> launchWithServer(String config) throws Exception {
        // Port 0 lets the stub pick a free port. The token comes from LoginService.tokenFor, so
        // the server hands back the same token the client derives. The profile's first and last
        // names are what the profile test later reads as "Ann Lee".
        server = StubServer.start(0, JsonParser.parseString("{config: " + config + ", users: {'" + USER + "': {token: '"
                + LoginService.tokenFor(USER, "secret") + "', password: 'secret',"
                + " profile: {userId: 'user-id', firstName: 'Ann', lastName: 'Lee'}}}}").getAsJsonObject());
        // The stub's URLs are stored before ApiService is reinitialised, so the rebuilt service is
        // created after they are in place.
        AppPreferences.putString("ums_base_url", server.umsBaseUrl());
        AppPreferences.putString("xsi_base_url", server.xsiBaseUrl());
        ApiService.getInstance().reinitialize();
        // The loop below compares by identity, so any new bean object ends the wait, even one
        // equal to the old one.
        Object before = ApiService.getInstance().getConfigBean();
        ApiService.getInstance().fetchServerConfig();
        // At most 250 rounds of a 20 ms sleep, about 5 seconds. Sleeping gives background work
        // time and idling runs what it posts to the main looper. On timeout the loop just ends and
        // the launch goes on with the old config.
        for (int i = 0; i < 250 && ApiService.getInstance().getConfigBean() == before; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // The sign-in is stored only after the config is in, so the launch builds the drawer from
        // the stub's config.
        HomeTestSupport.storeSignIn(USER, "secret");
        return HomeTestSupport.launch(HomeTestSupport.launcherIntent());
    }

    private ActivityController<HomeScreenActivity> launch() throws Exception {
        return launchWithServer(CONFIG);
    }

    /** The drawer opened, its list laid out tall enough to hold every row. */
    private static RecyclerView openDrawer(HomeScreenActivity home) {
        ((DrawerLayout) home.findViewById(R.id.DrawerLayout)).openDrawer(Gravity.START, false);
        // Idling runs the work the drawer posts when it opens, before the list is measured.
        HomeTestSupport.idle();
        RecyclerView list = home.findViewById(R.id.RecyclerView);
        // Exact 600 by 5000 px specs give every row room, so findViewHolderForAdapterPosition
        // finds a holder for each one. Without this layout the list has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 5000);
        return list;
    }

    private static View row(RecyclerView list, int menuId) {
        // A negative position means the config left the row out, and row() then returns null,
        // which the landing-page test relies on.
        int position = ((MemberAdapter) list.getAdapter()).getPositionForId(menuId);
        return position < 0 ? null : list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap on the drawer row with the menu id, as the user does it. */
    private static void tapRow(HomeScreenActivity home, int menuId) {
        // The drawer is opened and laid out again before every tap, because the previous tap
        // closed it.
        row(openDrawer(home), menuId).performClick();
        // A tap that opens a screen must also close the drawer.
        assertFalse(slideDrawer(home));
    }

    /** Lets the drawer finish sliding (no frames are drawn here, so they are stepped); true if it is open. */
    private static boolean slideDrawer(HomeScreenActivity home) {
        DrawerLayout drawer = home.findViewById(R.id.DrawerLayout);
        // Twenty 50 ms steps give one second of simulated time. computeScroll advances the
        // drawer's settle animation, which a draw pass would normally do.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        HomeTestSupport.idle();
        return drawer.isDrawerOpen(Gravity.START);
    }

    private static Fragment content(HomeScreenActivity home) {
        // Opened screens go in content_frame, while the landing list lives in menu_frame, as the
        // tests below check.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static CharSequence shownTitle(Fragment fragment) {
        return ((TextView) fragment.requireView().findViewById(R.id.screen_title)).getText();
    }

    private static int backStack(HomeScreenActivity home) {
        return home.getSupportFragmentManager().getBackStackEntryCount();
    }

    private static View toolbarSave(HomeScreenActivity home) {
        // The Save button is looked up only inside the content toolbar, by the toolbar_cancel id.
        return home.findViewById(R.id.content_tool_bar).findViewById(R.id.toolbar_cancel);
    }

    @Test
    public void drawerRowsOpenTheirScreensWithTheirToolbar() throws Exception {
        HomeScreenActivity home = launch().get();
        // With CONFIG the landing list is the messages list, and the content toolbar stays hidden
        // while no screen is open.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MessagesFragment);
        assertEquals(View.GONE, home.findViewById(R.id.content_tool_bar).getVisibility());

        // Each row holds the drawer menu id, the fragment class it must open and the expected
        // screen title. The title is null for the dial pad, whose title is not checked.
        Object[][] rows = {{1005, FavoritesFragment.class, "Favorites"}, {1006, GroupsFragment.class, "Groups"},
                {1009, DialPadFragment.class, null}, {1010, CallsFragment.class, "Recent calls"},
                {1013, CallForwardFragment.class, "Call forwarding"}, {1014, PersonalAssistantFragment.class, "Personal assistant"},
                {1015, PreferencesFragment.class, "Preferences"}, {1034, CallSettingsFragment.class, "Call settings"},
                {1007, ContactsFragment.class, "Directory"}};
        for (Object[] r : rows) {
            // Every iteration opens a new screen while the previous one is still shown. The back
            // stack stays at 2 each time, so a drawer screen replaces the one before it instead of
            // stacking on top.
            tapRow(home, (Integer) r[0]);
            Fragment shown = content(home);
            assertEquals("row " + r[0], r[1], shown.getClass());
            assertTrue(shown.isVisible());
            if (r[2] != null) {
                assertEquals(r[2], shownTitle(shown).toString());
            }
            // the landing list stays below, one entry for the opened screen on top of it
            assertEquals(2, backStack(home));
            assertEquals(View.VISIBLE, home.findViewById(R.id.content_tool_bar).getVisibility());
            // only the editing screens get the toolbar's Save button
            assertEquals(r[1] == CallForwardFragment.class ? View.VISIBLE : View.GONE, toolbarSave(home).getVisibility());
        }

        // About is a dialog: it adds nothing to the back stack
        home.onBackPressed();
        HomeTestSupport.idle();
        tapRow(home, 1019);
        DialogFragment about = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(AboutFragment.TAG);
        assertTrue(about.getDialog().isShowing());
        // Still one entry: the dialog opened without a back stack transaction.
        assertEquals(1, backStack(home));
        ListView aboutRows = about.requireView().findViewById(R.id.screen_list);
        // The third row of the About list (index 2).
        assertTrue(aboutRows.getAdapter().getItem(2).toString().startsWith("Open source licenses"));
    }

    /** A section launched while the screen is stopped opens: the back stack trimming gives up, it does not spin. */
    @Test
    public void sectionLaunchedAfterTheStateIsSavedStillOpens() throws Exception {
        ActivityController<HomeScreenActivity> controller = launch();
        HomeScreenActivity home = controller.get();
        tapRow(home, 1015);
        // After saveInstanceState the fragment manager's state is saved, and the section is
        // launched while the activity is in that stopped state.
        controller.pause().stop().saveInstanceState(new Bundle());
        home.launchMenuSection(0, 1007, null, null);
        // The ContactsFragment for row 1007 must be showing once the screen is resumed.
        controller.start().resume();
        HomeTestSupport.idle();
        assertTrue(content(home) instanceof ContactsFragment);
    }

    @Test
    public void conversationKeepsTheMessagesListAndTheLandingListBelowIt() throws Exception {
        // With recent calls as the landing page, showMessages puts the messages list into
        // content_frame instead of leaving it as the landing list.
        HomeScreenActivity home = launchWithServer("{dialpadDisplayEnabled: true, deploymentModel: {landingPage: 'RECENT_CALLS'}}").get();
        tapRow(home, 1009);
        home.showMessages();
        HomeTestSupport.idle();
        assertTrue(content(home) instanceof MessagesFragment);
        // The message is built from relaxed JSON; its windowId names the conversation to open.
        home.showMessage(new Gson().fromJson("{msgId: 'm1', windowId: 'bob@example.com', from: 'bob@example.com', type: 'chat',"
                + " isSender: false, body: 'hi', createdTs: 1000}", MessageBean.class));
        HomeTestSupport.idle();
        assertTrue(content(home) instanceof ParentTabsFragment);
        // Back brings back MessagesFragment rather than the landing list, so the conversation was
        // pushed over the messages list, not put in its place.
        home.onBackPressed();
        HomeTestSupport.idle();
        assertTrue(content(home) instanceof MessagesFragment);
    }

    @Test
    public void backClosesTheScreenThenTheDrawerComesFirst() throws Exception {
        HomeScreenActivity home = launch().get();
        tapRow(home, 1015);
        assertTrue(content(home) instanceof PreferencesFragment);

        // Back from a drawer screen pops only its entry: the landing entry stays, the content
        // toolbar hides and the drawer is left unlocked.
        home.onBackPressed();
        HomeTestSupport.idle();
        assertNull(content(home));
        assertEquals(1, backStack(home));
        assertEquals(View.GONE, home.findViewById(R.id.content_tool_bar).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) home.findViewById(R.id.DrawerLayout)).getDrawerLockMode(Gravity.START));

        // the toolbar's Save button of an editing screen closes it
        tapRow(home, 1013);
        // Clicking Save on the call forwarding screen closes it, so content_frame is empty again.
        toolbarSave(home).performClick();
        HomeTestSupport.idle();
        assertNull(content(home));

        // with the drawer open, Back only closes the drawer
        tapRow(home, 1015);
        openDrawer(home);
        home.onBackPressed();
        assertFalse(slideDrawer(home));
        assertTrue(content(home) instanceof PreferencesFragment);

        // on the landing list Back keeps the screen (the task goes to the back)
        home.onBackPressed();
        HomeTestSupport.idle();
        assertNull(content(home));
        home.onBackPressed();
        HomeTestSupport.idle();
        // The landing entry survives a Back on the landing list, and the activity is not
        // finishing.
        assertEquals(1, backStack(home));
        assertFalse(home.isFinishing());
    }

    @Test
    public void toolbarSearchFiltersTheDirectoryAndBackCollapsesIt() throws Exception {
        IrisApp app = (IrisApp) RuntimeEnvironment.getApplication();
        // Two contacts are written to the app database before launch, so the directory starts with
        // exactly two rows.
        for (String json : new String[]{"{contactId: 'c1', firstName: 'Ann', lastName: 'Lee'}",
                "{contactId: 'c2', firstName: 'Bob', lastName: 'Ray'}"}) {
            app.getDatabase().saveContact(new Gson().fromJson(json, ContactBean.class));
        }
        HomeScreenActivity home = launch().get();
        tapRow(home, 1007);
        ListView list = content(home).requireView().findViewById(R.id.screen_list);
        assertEquals(2, list.getAdapter().getCount());

        // The search item belongs to the content toolbar, which the directory screen shows.
        MenuItem search = ((Toolbar) home.findViewById(R.id.content_tool_bar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ann", false);
        HomeTestSupport.idle();
        // The message argument prints the first row, so a failure shows what the filter kept.
        assertEquals("" + list.getAdapter().getItem(0), 1, list.getAdapter().getCount());
        assertTrue("" + list.getAdapter().getItem(0), list.getAdapter().getItem(0).toString().contains("Ann"));

        // Back collapses the search, which also leaves the directory
        home.onBackPressed();
        HomeTestSupport.idle();
        assertFalse(search.isActionViewExpanded());
        assertNull(content(home));
    }

    @Test
    public void voipSwitchInTheDrawerSetsAndRestoresTheOutgoingCallOption() throws Exception {
        // Set before launch. With these and callVoipEnabled in the config, the test expects the
        // switch on row 1022 to be visible.
        AppPreferences.putBoolean("voip_options", true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Starting option 1. The switch moves it to 3, and the second toggle must bring back
        // exactly this earlier value.
        CallSettings.getInstance().setOutgoingCallOption(1);
        // Nothing should open over the landing list, because the launcher intent carries no call
        // link.
        HomeScreenActivity home = launchWithServer("{callVoipEnabled: true}").get();
        // the launcher intent is no call link: nothing opens over the landing list
        assertNull(home.getSupportFragmentManager().findFragmentByTag("DialPadDialogFragment"));

        // The drawer is opened and laid out again before each read, so the row's view reflects the
        // latest change.
        CompoundButton voip = row(openDrawer(home), 1022).findViewById(R.id.slideswitch);
        assertEquals(View.VISIBLE, voip.getVisibility());
        voip.performClick();
        HomeTestSupport.idle();
        assertEquals(3, CallSettings.getInstance().getOutgoingCallOption());
        assertTrue(((CompoundButton) row(openDrawer(home), 1022).findViewById(R.id.slideswitch)).isChecked());

        // a tap on the row toggles it back to the option used before
        row(openDrawer(home), 1022).performClick();
        HomeTestSupport.idle();
        assertEquals(1, CallSettings.getInstance().getOutgoingCallOption());
        assertFalse(((CompoundButton) row(openDrawer(home), 1022).findViewById(R.id.slideswitch)).isChecked());
    }

    @Test
    public void darkModeRebuildsTheScreenAndKeepsTheBackStack() throws Exception {
        ActivityController<HomeScreenActivity> controller = launch();
        HomeScreenActivity home = controller.get();
        tapRow(home, 1007);
        View oldToolbar = home.findViewById(R.id.content_tool_bar);

        ((UiModeManager) home.getSystemService(Context.UI_MODE_SERVICE)).setNightMode(UiModeManager.MODE_NIGHT_YES);
        Configuration night = new Configuration(home.getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        // configurationChange recreates the activity unless it handles the change itself. The
        // assertSame that follows shows it is handled in place.
        controller.configurationChange(night);
        HomeTestSupport.idle();

        assertSame(home, controller.get());
        assertTrue(AppPreferences.getPref("key_dark_mode", false));
        // The same activity now has a new toolbar view, so the views were inflated again.
        assertNotSame(oldToolbar, home.findViewById(R.id.content_tool_bar));
        // the rebuilt screen takes the night colours: dark backgrounds, light text
        assertEquals(0xFF1E1E1E, ((ColorDrawable) home.findViewById(R.id.slider).getBackground()).getColor());
        assertEquals(0xFF121212, ((ColorDrawable) home.findViewById(R.id.content_frame).getBackground()).getColor());
        assertEquals(0xFFECEFF1, DynamicBrandingUtils.resolveColor(home, R.color.PrimaryContentText));

        // The back stack survives the rebuild, and the directory's view is attached to the new
        // content_frame.
        assertEquals(2, backStack(home));
        Fragment directory = content(home);
        assertTrue(directory instanceof ContactsFragment);
        assertSame(home.findViewById(R.id.content_frame), directory.requireView().getParent());
        home.onBackPressed();
        HomeTestSupport.idle();
        assertNull(content(home));
    }

    @Test
    public void landingPageOfTheDeploymentChoosesTheListAndFiltersTheDrawer() throws Exception {
        // the server's config says where its users land; the start after it lands there
        HomeScreenActivity home = launchWithServer("{dialpadDisplayEnabled: true, basicCallHistoryEnabled: true,"
                + " deploymentModel: {landingPage: 'RECENT_CALLS'}}").get();
        // The landingPage value in deploymentModel puts CallsFragment in menu_frame instead of the
        // messages list.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof CallsFragment);
        RecyclerView list = openDrawer(home);
        // The recent calls row (1010) is absent because recent calls is already the landing list,
        // while the messages row (1001) remains.
        assertNull(row(list, 1010));
        assertNotNull(row(list, 1001));

        // the messages row opens the conversation list over the calls list
        tapRow(home, 1001);
        assertTrue(content(home) instanceof MessagesFragment);

        // back to the landing page from the preference, now the dial pad
        AppPreferences.putInt("landing_page", 3);
        home.resetToTargetFragment();
        HomeTestSupport.idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof DialPadFragment);
        assertNull(content(home));
        assertEquals(1, backStack(home));
    }

    @Test
    public void headerOpensTheProfileAndThePanelOpensNotifications() throws Exception {
        HomeScreenActivity home = launch().get();
        RecyclerView list = openDrawer(home);
        // Adapter position 0 is the drawer header, which holds the slider_header view.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.slider_header).performClick();
        HomeTestSupport.idle();
        Fragment profile = content(home);
        assertTrue(profile instanceof UserProfileFragment);
        ListView rows = profile.requireView().findViewById(R.id.screen_list);
        // The profile's first row joins the stub profile's first and last name.
        assertEquals("Ann Lee", rows.getAdapter().getItem(0));

        home.findViewById(R.id.more).performClick();
        // The "more" view starts SystemNotificationsActivity for a result rather than opening a
        // fragment.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SystemNotificationsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10020, started.requestCode);
    }

    @Test
    public void roomFooterJoinsTheOwnRoom() throws Exception {
        IrisApp app = (IrisApp) RuntimeEnvironment.getApplication();
        // The own contact's contactId matches the stub profile's userId, and its conference room
        // is room-1.
        app.getDatabase().saveContact(new Gson().fromJson("{contactId: 'user-id', address: '" + USER + "', firstName: 'Ann', lastName: 'Lee',"
                + " conferenceRooms: [{roomId: 'room-1', roomType: 1}]}", ContactBean.class));
        MessageBean roomMessage = new Gson().fromJson("{msgId: 'm1', windowId: 'room-1', from: 'room-1', type: 'groupchat', isSender: false,"
                + " body: 'hello', createdTs: 1000}", MessageBean.class);
        // A groupchat message in room-1 is stored before launch; the join later carries it as the
        // "message" argument.
        app.getDatabase().saveMessage(roomMessage);
        // The rooms component in deploymentModel turns on the rooms footer of the drawer.
        HomeScreenActivity home = launchWithServer("{deploymentModel: {components: {rooms: true}}}").get();

        openDrawer(home);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rooms_layout_root).getVisibility());
        TextView join = home.findViewById(R.id.joinRoomId);
        assertEquals("Join room", join.getText().toString());
        join.performClick();
        // Tapping Join closes the drawer before the room opens in content_frame.
        assertFalse(slideDrawer(home));
        Fragment room = content(home);
        assertTrue(room instanceof ParentTabsFragment);
        assertEquals("join", room.requireArguments().getString("actionString"));
        assertEquals("room-1", ((MessageBean) room.requireArguments().getSerializable("message")).getWindowId());
    }
}

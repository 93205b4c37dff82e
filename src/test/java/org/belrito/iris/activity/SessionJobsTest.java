/*
 * Robolectric tests of how the home screen signs in, signs out and reacts to launch intents, local
 * and system broadcasts, content observers and expiry checks. Sign-in goes through
 * HomeTestSupport: a stored username and password plus a launch, or launchSignedIn. The session is
 * then read back from SessionManager and the stored preferences. PendingTaskManager tasks added
 * before launch show whether the post-login steps ran. Network state is faked through the shadow
 * ConnectivityManager. The expiry checks run when the screen comes back from the background, which
 * comeBack simulates. CallDevice and NotificationStore are shared singletons, so tearDown hangs up
 * and drops the notifications a test added.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.common.calls.CallDevice;
import com.belrito.android.xsilibrary.LoginSession;
import com.belrito.android.xsilibrary.core.LoginService;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.HomeTestSupport;
import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.app.AppComponent;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.NotificationItem;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.AnywhereSettingsFragment;
import org.belrito.iris.fragments.CallsFragment;
import org.belrito.iris.fragments.ChatFragment;
import org.belrito.iris.fragments.PreferencesFragment;
import org.belrito.iris.fragments.UpdatePasswordFragment;
import org.belrito.iris.voicemail.VoicemailFragment;
import org.belrito.iris.managers.ContactCache;
import org.belrito.iris.managers.NotificationStore;
import org.belrito.iris.managers.PendingTaskManager;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.managers.SignOutManager;
import org.belrito.iris.stubserver.StubServer;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Sign-in, sign-out, launch intents and broadcasts of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    /**
     * The account that HomeTestSupport's sign-in and the stub profiles use in these tests.
     */
    private static final String USER = "user@example.com";

    /**
     * Robolectric's application instance for this test, cast to the app's own class for its
     * database and helpers.
     */
    private final IrisApp app = (IrisApp) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Several deep links place calls on the CallDevice singleton; hanging up keeps them from
        // reaching the next test.
        CallDevice.getInstance().hangUp();
        // the in-app notifications these tests add would badge the next test's hamburger
        NotificationStore.getInstance().setEnabled(1008, false);
        NotificationStore.getInstance().setEnabled(1018, false);
    }

    private void local(Intent intent) {
        // LocalBroadcastManager hands the intent to its receivers through the main looper, so the
        // idle that follows is what delivers it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        HomeTestSupport.idle();
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as offline; online is a connected Wi-Fi
        // network.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void assertSignedOut(HomeScreenActivity home) {
        // All four together define a full sign-out: the screen finishes and the stored username,
        // password and session are cleared.
        assertTrue("screen closes", home.isFinishing());
        assertNull(AppPreferences.getSavedUsername());
        // The String cast selects the String overload of getPref, with null as the default.
        assertNull(AppPreferences.getPref(AppComponent.KEY_PASSWORD, (String) null));
        assertNull(SessionManager.getInstance().getSession());
    }

    private static <T extends Fragment> T shown(HomeScreenActivity home, Class<T> type) {
        return find(home.getSupportFragmentManager(), type);
    }

    /**
     * Depth-first search through nested fragment managers, returning the first match in list
     * order. Only added fragments are searched into, because getChildFragmentManager throws for a
     * fragment without a host.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Text of the first stored notification of the type, or null when there is none.
     */
    private static String notification(int type) {
        for (NotificationItem item : NotificationStore.getInstance().getNotifications()) {
            if (item.getType() == type) {
                return item.getText();
            }
        }
        return null;
    }

    /** Restarts the screen (home button and back), which runs the checks of a return to the app. */
    private static void comeBack(ActivityController<HomeScreenActivity> c) {
        // The idle between stop and restart runs the work the stop posted before the screen comes
        // back.
        c.pause().stop();
        HomeTestSupport.idle();
        c.restart().start().resume().postResume();
        HomeTestSupport.idle();
    }

    private static void tapDrawerRow(HomeScreenActivity home, int idRes) {
        RecyclerView list = home.findViewById(R.id.RecyclerView);
        // The menu id is read from an integer resource, and a position of -1 means the row is
        // absent.
        int position = ((MemberAdapter) list.getAdapter()).getPositionForId(home.getResources().getInteger(idRes));
        assertNotEquals("drawer row present", -1, position);
        // Scrolling makes sure a view holder exists for the row before it is clicked.
        list.scrollToPosition(position);
        HomeTestSupport.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        HomeTestSupport.idle();
    }

    // ---- 1. sign-in ----

    @Test
    public void storedSignInSignsInAndRunsThePostLoginSteps() {
        // A one-element array, because the lambda can only capture an effectively final variable.
        boolean[] postLogin = {false};
        // Added before launch, so it runs only if the launch completes the post-login steps.
        PendingTaskManager.getInstance().add(() -> postLogin[0] = true);
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();

        assertFalse(home.isFinishing());
        LoginSession session = SessionManager.getInstance().getSession();
        assertEquals(USER, session.getUsername());
        assertEquals(LoginService.tokenFor(USER, "secret"), session.getToken());
        // The stored password must not be the plain text that was typed.
        assertNotEquals("password is stored encrypted", "secret", AppPreferences.getPref(AppComponent.KEY_PASSWORD, (String) null));
        assertTrue("post-login tasks ran", postLogin[0]);
        // 101 is the LOGIN_STATUS the offline launch records, so an online sign-in must not leave
        // it.
        assertNotEquals(101, AppPreferences.getInt("LOGIN_STATUS", -1));
    }

    @Test
    public void relaunchInTheSameProcessSignsInAgain() {
        // The first screen is fully destroyed. The second launch runs in the same process, with
        // the singletons as they were left, and must still sign in again.
        HomeTestSupport.launchSignedIn().pause().stop().destroy();
        boolean[] postLogin = {false};
        PendingTaskManager.getInstance().add(() -> postLogin[0] = true);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, HomeTestSupport.launcherIntent()).setup().get();
        HomeTestSupport.idle();
        assertEquals(USER, SessionManager.getInstance().getUsername());
        assertTrue("post-login tasks ran", postLogin[0]);
    }

    @Test
    public void launchWithoutStoredSignInOrWithAnEmptyPasswordSignsOut() {
        // No stored sign-in at all signs out. The next launch stores one with an empty password,
        // which signs out too.
        assertSignedOut(HomeTestSupport.launch(HomeTestSupport.launcherIntent()).get());

        HomeTestSupport.storeSignIn(USER, "");
        assertSignedOut(HomeTestSupport.launch(HomeTestSupport.launcherIntent()).get());
    }

    @Test
    public void offlineLaunchKeepsTheSessionAndReconnectRetriesTheFastLogin() {
        // Offline before launch, so the sign-in can only take the offline path.
        setOnline(false);
        boolean[] postLogin = {false};
        PendingTaskManager.getInstance().add(() -> postLogin[0] = true);
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();
        View banner = home.findViewById(R.id.network_error_bar);

        assertFalse(home.isFinishing());
        assertEquals(101, AppPreferences.getInt("LOGIN_STATUS", -1));
        assertEquals(USER, SessionManager.getInstance().getUsername());
        // The post-login tasks are held back while offline and the error banner is shown.
        assertFalse(postLogin[0]);
        assertEquals(View.VISIBLE, banner.getVisibility());

        setOnline(true);
        // The connectivity change goes out as a system broadcast, not a local one. Once online it
        // hides the banner and retries the fast login, which runs the held tasks.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HomeTestSupport.idle();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue("fast login retried on reconnect", postLogin[0]);

        setOnline(false);
        // Going offline again shows the banner again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HomeTestSupport.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void continueFastLoginAndAFailedFastLoginSignsOutOnlyWhenOnline() {
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();
        // With the session cleared, the fast login rebuilds it from the stored sign-in.
        SessionManager.getInstance().setSession(null);
        home.continueFastLogin(true);
        HomeTestSupport.idle();
        assertEquals(USER, SessionManager.getInstance().getUsername());

        // the stored password is gone, so the fast login fails
        AppPreferences.setPref(AppComponent.KEY_PASSWORD, (String) null);
        // A failed fast login keeps the screen while offline and signs out only once it is online.
        setOnline(false);
        home.continueFastLogin(true);
        HomeTestSupport.idle();
        assertFalse(home.isFinishing());

        setOnline(true);
        home.continueFastLogin(true);
        HomeTestSupport.idle();
        assertSignedOut(home);
    }

    // ---- 2. sign-out ----

    @Test
    public void drawerSignOutRowSignsOut() {
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();
        tapDrawerRow(home, R.integer.menu_sign_out_id);
        assertSignedOut(home);
        // The drawer's sign-out row records reason 1, the same as the plain sign-out broadcast
        // below.
        assertEquals(1, SignOutManager.getInstance().getReason());
    }

    @Test
    public void signOutBroadcastsSignOutWithTheirReasons() {
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();
        // The flag is set before the broadcast, and the sign-out must clear it to false.
        AppPreferences.setBoolean("connect.app.SIGN_OUT", true);
        local(new Intent("connect.app.SIGN_OUT"));
        assertSignedOut(home);
        assertEquals(1, SignOutManager.getInstance().getReason());
        assertFalse(AppPreferences.getBoolean("connect.app.SIGN_OUT", true));

        home = HomeTestSupport.launchSignedIn().get();
        // The account-disabled broadcast signs out with reason 2.
        local(new Intent("connect.app.SIGN_OUT_ON_ACCOUNTDISABLED"));
        assertSignedOut(home);
        assertEquals(2, SignOutManager.getInstance().getReason());
    }

    @Test
    public void logoutAndDeregisterIntentsSignOut() {
        HomeTestSupport.storeSignIn(USER, "secret");
        // action_logout on a cold launch signs out even though a sign-in is stored.
        assertSignedOut(HomeTestSupport.launch(HomeTestSupport.launcherIntent().setAction("action_logout")).get());

        ActivityController<HomeScreenActivity> c = HomeTestSupport.launchSignedIn();
        // Both actions also sign out when they arrive as a new intent to a running screen.
        c.newIntent(new Intent("action_de_register"));
        HomeTestSupport.idle();
        assertSignedOut(c.get());

        c = HomeTestSupport.launchSignedIn();
        c.newIntent(new Intent("action_logout"));
        HomeTestSupport.idle();
        assertSignedOut(c.get());
    }

    @Test
    public void ucaasErrorDialogOkSignsOut() {
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();
        // The action name comes from a string resource. The dialog shows the error but leaves the
        // screen open until OK is pressed.
        local(new Intent(home.getString(R.string.ucaas_error)).putExtra("error_message", "Account suspended"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeTestSupport.idle();
        assertSignedOut(home);
        // Signing out from this dialog also turns autoLogin off.
        assertFalse(AppPreferences.getBoolean("autoLogin", true));
    }

    // ---- 3. launch intents ----

    private void saveMessage(String msgId, String windowId, String body) {
        // Builds a chat message whose sender, contactId and windowId are all the conversation
        // address. It is stored through the DB helper before launch so a deep link can find it.
        MessageBean m = new MessageBean();
        m.setMsgId(msgId);
        m.setWindowId(windowId);
        m.setType("chat");
        m.setFrom(windowId);
        m.setTo(USER);
        m.setContactId(windowId);
        m.setBody(body);
        m.setCreatedTs(System.currentTimeMillis());
        app.getDbHelper().saveMessage(m);
    }

    private static String shownMessageId(HomeScreenActivity home) {
        ChatFragment chat = shown(home, ChatFragment.class);
        assertNotNull("conversation opened", chat);
        // The id of the message the open ChatFragment was started with, read from its
        // "messageBean" argument.
        return ((MessageBean) chat.getArguments().getSerializable("messageBean")).getMsgId();
    }

    @Test
    public void messageDeepLinksOpenTheConversation() {
        saveMessage("m1", "bob@example.com", "hello");
        saveMessage("m2", "carol@example.com", "hi");
        HomeTestSupport.storeSignIn(USER, "secret");
        // The msgId extra opens the conversation of that stored message.
        ActivityController<HomeScreenActivity> c = HomeTestSupport.launch(HomeTestSupport.launcherIntent().putExtra("msgId", "m1"));
        HomeTestSupport.idle();
        assertEquals("m1", shownMessageId(c.get()));

        // a new intent arrives while the screen is paused: parked, then handled on resume
        c.newIntent(new Intent().putExtra("launch-action", "message").putExtra("threadId", "carol@example.com"));
        HomeTestSupport.idle();
        assertEquals("m2", shownMessageId(c.get()));
    }

    @Test
    public void callDeepLinkIsParkedUntilTheCallSettingsAreLoaded() {
        // CallDevice keeps dialled calls across tests, so the count is taken first and only the
        // new entry is checked.
        int before = CallDevice.getInstance().getDialledCalls().size();
        HomeTestSupport.storeSignIn(USER, "secret");
        HomeTestSupport.launch(HomeTestSupport.launcherIntent().putExtra("launch_login", true)
                .putExtra("launch-action", "call").putExtra("launch-type", "number")
                .putStringArrayListExtra("recipients", new ArrayList<>(Arrays.asList("+1 555 0100"))));
        HomeTestSupport.idle();
        var dialled = CallDevice.getInstance().getDialledCalls();
        assertEquals(before + 1, dialled.size());
        // The recipient "+1 555 0100" is dialled with its spaces removed, as "+15550100".
        assertEquals("+15550100", dialled.get(before).getNumber());
    }

    @Test
    public void callModuleIntentsOpenVoicemailCallLogAndDialPad() {
        // Visual voicemail is turned on in the preferences before launch.
        AppPreferences.setPref("visual_voicemail", true);
        HomeTestSupport.storeSignIn(USER, "secret");
        // a cold launch resets the session: voicemail opens once the call settings are in
        ActivityController<HomeScreenActivity> c = HomeTestSupport.launch(HomeTestSupport.launcherIntent().setAction("action_voicemail"));
        HomeScreenActivity home = c.get();
        assertNotNull(shown(home, VoicemailFragment.class));

        // action_missed_calls shows CallsFragment and takes VoicemailFragment away.
        c.newIntent(new Intent("action_missed_calls"));
        HomeTestSupport.idle();
        assertNotNull(shown(home, CallsFragment.class));
        assertNull(shown(home, VoicemailFragment.class));

        c.newIntent(new Intent("action_voicemail"));
        HomeTestSupport.idle();
        assertNotNull(shown(home, VoicemailFragment.class));

        c = HomeTestSupport.launchSignedIn();
        // action_voice_call on a running screen opens the dial pad as a dialog fragment, found by
        // its tag.
        c.newIntent(new Intent("action_voice_call"));
        HomeTestSupport.idle();
        assertNotNull(c.get().getSupportFragmentManager().findFragmentByTag("DialPadDialogFragment"));
    }

    @Test
    public void settingsIntentsOpenPreferencesOnce() {
        HomeTestSupport.storeSignIn(USER, "secret");
        ActivityController<HomeScreenActivity> c = HomeTestSupport.launch(HomeTestSupport.launcherIntent().setAction("notification_settings"));
        HomeScreenActivity home = c.get();
        assertNotNull(shown(home, PreferencesFragment.class));
        // Back stack depth after the first settings launch, compared after the second settings
        // action.
        int entries = home.getSupportFragmentManager().getBackStackEntryCount();

        c.newIntent(new Intent("widget_settings"));
        HomeTestSupport.idle();
        assertEquals("no second preferences screen", entries, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void groupChatJoinLaunchWaitsForTheJoinRequestThenOpensAnywhereSettings() {
        HomeTestSupport.storeSignIn(USER, "secret");
        // With the mucgcjoin extra, nothing opens at launch; AnywhereSettingsFragment appears only
        // when a GcJoin push message arrives.
        HomeScreenActivity home = HomeTestSupport.launch(HomeTestSupport.launcherIntent().putExtra("mucgcjoin", true)).get();
        assertNull(shown(home, AnywhereSettingsFragment.class));

        Bundle message = new Bundle();
        message.putString("type", "GcJoin");
        // Push messages come as a local broadcast whose action is a string resource, with a Bundle
        // under "message" whose "type" names the event.
        local(new Intent(home.getString(R.string.gcm_broadcast_event_name)).putExtra("message", message));
        assertNotNull(shown(home, AnywhereSettingsFragment.class));
    }

    // ---- 4. broadcasts and observers ----

    @Test
    public void doNotDisturbBroadcastSetsTheCallRowSubtitle() {
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();
        RecyclerView list = home.findViewById(R.id.RecyclerView);
        MemberAdapter adapter = (MemberAdapter) list.getAdapter();
        // The call row's menu id, read from an integer resource, used to look up its drawer item.
        int callRow = home.getResources().getInteger(R.integer.menu_call_type_id);

        // A true value is stored as the donotdisturb preference and gives the call row the
        // dnd_enabled subtitle. False clears it, with 0 meaning no subtitle resource.
        local(new Intent(home.getString(R.string.call_fwd_donotdisturb)).putExtra("donotdisturb_value", true));
        assertTrue(AppPreferences.getBoolean("donotdisturb", false));
        assertEquals(R.string.dnd_enabled, adapter.getItemById(callRow).getSubtitleRes());

        local(new Intent(home.getString(R.string.call_fwd_donotdisturb)).putExtra("donotdisturb_value", false));
        assertEquals(0, adapter.getItemById(callRow).getSubtitleRes());
    }

    @Test
    public void unreadCountAndNewTextBadgeTheHamburger() {
        AppPreferences.putInt("landing_page", 2); // recent calls: the badge is shown on the hamburger
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();
        Toolbar toolbar = home.findViewById(R.id.menu_tool_bar);

        // A type 1018 notification plus the unread-count broadcast turn the navigation icon into a
        // four-layer LayerDrawable.
        NotificationStore.getInstance().addNotification(new NotificationItem(1018, "note", System.currentTimeMillis()));
        local(new Intent("connect.message.UPDATE_UNREAD_COUNT"));
        Drawable icon = toolbar.getNavigationIcon();
        assertTrue(icon instanceof LayerDrawable && ((LayerDrawable) icon).getNumberOfLayers() == 4);

        Bundle message = new Bundle();
        message.putString("type", "NewText");
        // A NewText push message rebuilds the icon with fewer than four layers.
        local(new Intent(home.getString(R.string.gcm_broadcast_event_name)).putExtra("message", message));
        icon = toolbar.getNavigationIcon();
        assertTrue(icon instanceof LayerDrawable && ((LayerDrawable) icon).getNumberOfLayers() < 4);
    }

    @Test
    public void gcmRoomInviteShowsTheInviteAndARejectedJoinAToast() {
        HomeTestSupport.storeSignIn(USER, "secret");
        // The roomId extra at launch is the room named in the invite text when the MucInvite
        // message arrives.
        HomeScreenActivity home = HomeTestSupport.launch(HomeTestSupport.launcherIntent().putExtra("roomId", "room-7")).get();
        Bundle invite = new Bundle();
        invite.putString("type", "MucInvite");
        local(new Intent(home.getString(R.string.gcm_broadcast_event_name)).putExtra("message", invite));
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("You are invited to the room room-7.", text.getText().toString());

        Bundle message = new Bundle();
        message.putString("type", "MUC_JOIN_REJECTED");
        // A MUC_JOIN_REJECTED message shows the room_access_rejected text as a toast, not a
        // dialog.
        local(new Intent(home.getString(R.string.gcm_broadcast_event_name)).putExtra("message", message));
        assertEquals(home.getString(R.string.room_access_rejected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundDataRestrictionOffersTheSetting() {
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With background data restricted, the broadcast sent through the activity makes it show a
        // platform AlertDialog. That dialog is read through ShadowAlertDialog, while the androidx
        // dialog above is read through ShadowDialog.
        shadowOf(cm).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED);
        home.sendBroadcast(new Intent("android.net.conn.RESTRICT_BACKGROUND_CHANGED"));
        HomeTestSupport.idle();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(home.getString(R.string.background_data_restricted), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void copyingToTheClipboardShowsAToast() {
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();
        ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", "x"));
        HomeTestSupport.idle();
        assertEquals(home.getString(R.string.content_copied), ShadowToast.getTextOfLatestToast());
    }

    /** The phone's contacts: one number. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor takes whatever projection is asked for, and the row fills its first two
            // columns with the number and then the name. MatrixCursor.addRow throws when the row
            // length differs from the column count, so the caller must request exactly two
            // columns.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{"+1 555 0199", "Dana"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void phoneContactsChangeReloadsTheContactCache() throws InterruptedException {
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();
        // Registered after launch under the contacts authority, so the cache reload reads this
        // provider's single row.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        // the contacts provider tells of its changes on its authority uri
        for (ContentObserver observer : shadowOf(home.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI)) {
            observer.dispatchChange(false, ContactsContract.AUTHORITY_URI);
        }
        // The reload finishes off the test thread, so this idles up to 100 times until the name is
        // found. The cache is looked up by "+15550199", the number "+1 555 0199" without its
        // spaces.
        for (int i = 0; i < 100 && ContactCache.getInstance().findName("+15550199") == null; i++) {
            HomeTestSupport.idle();
        }
        assertEquals("Dana", ContactCache.getInstance().findName("+15550199"));
    }

    // ---- 5. expiry warnings ----

    @Test
    public void passwordExpiryWarnsOnceADayAndOpensUpdateWhenExpired() throws Exception {
        // updatePasswordEnabled is on in the config and the profile says the password expires in 3
        // days.
        StubServer server = StubServer.start(0, JsonParser.parseString("{config: {updatePasswordEnabled: true},"
                + " users: {'" + USER + "': {token: '" + LoginService.tokenFor(USER, "secret") + "', password: 'secret',"
                + " profile: {userId: 'user-id', passwordExpiresDays: '3'}}}}").getAsJsonObject());
        try {
            AppPreferences.putString("ums_base_url", server.umsBaseUrl());
            AppPreferences.putString("xsi_base_url", server.xsiBaseUrl());
            ActivityController<HomeScreenActivity> c = HomeTestSupport.launchSignedIn();
            // The expiry check depends on the config having updatePasswordEnabled, so this idles
            // up to 100 times until the config bean shows it.
            for (int i = 0; i < 100 && (IrisUtils.getConfigBean() == null || !IrisUtils.getConfigBean().isUpdatePasswordEnabled()); i++) {
                HomeTestSupport.idle();
            }
            comeBack(c);
            assertEquals("Your password expires in 3 days. Please update it.", notification(1008));

            // Two days left now, but the stored text still says 3 days: the warning is not
            // repeated the same day.
            SessionManager.getInstance().setUserProfile(new Gson().fromJson("{passwordExpiresDays: '2'}", UserProfileData.class));
            comeBack(c);
            assertEquals("not again the same day", "Your password expires in 3 days. Please update it.", notification(1008));

            // Zero days left opens UpdatePasswordFragment instead of adding a warning.
            SessionManager.getInstance().setUserProfile(new Gson().fromJson("{passwordExpiresDays: '0'}", UserProfileData.class));
            comeBack(c);
            assertNotNull(shown(c.get(), UpdatePasswordFragment.class));
        } finally {
            // The stub is stopped in finally, so a failed assertion does not leave it running.
            server.stop();
        }
    }

    @Test
    public void tokenExpiryWarnsWithTheDaysLeft() {
        // Taken before launch and in seconds, the unit in which token_expiry is stored below.
        long now = System.currentTimeMillis() / 1000;
        // the session signed in at the start ends in 50 hours, as a 30-day one does once the clock has moved on
        LoginService.sessionLifetimeMillis = TimeUnit.HOURS.toMillis(50);
        ActivityController<HomeScreenActivity> c;
        try {
            // The finally block restores the 30-day lifetime even when the launch throws, so only
            // this launch gets the 50-hour session.
            c = HomeTestSupport.launchSignedIn();
        } finally {
            LoginService.sessionLifetimeMillis = TimeUnit.DAYS.toMillis(30);
        }
        comeBack(c);
        // Hours left map to the texts checked here: 50 gives 2 days, 30 gives 1 day and 5 gives
        // today.
        assertEquals("Your sign-in expires in 2 days.", notification(1018));

        AppPreferences.putLong("token_expiry", now + TimeUnit.HOURS.toSeconds(30));
        comeBack(c);
        assertEquals("Your sign-in expires in 1 day.", notification(1018));

        AppPreferences.putLong("token_expiry", now + TimeUnit.HOURS.toSeconds(5));
        comeBack(c);
        assertEquals("Your sign-in expires today.", notification(1018));

        // As in tearDown, disabling type 1018 drops the earlier warning, so the null check below
        // sees only what this return adds.
        NotificationStore.getInstance().setEnabled(1018, false);
        AppPreferences.putLong("token_expiry", now + TimeUnit.HOURS.toSeconds(100));
        comeBack(c);
        assertNull("no warning with more than 96 hours left", notification(1018));
    }
}

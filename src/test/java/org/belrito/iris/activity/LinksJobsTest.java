/*
 * Robolectric tests drive the home screen against a local stub server whose answers come from a
 * JSON state string, checking web links, deep links, presence, location, branding and the
 * call-control widget. setUp starts the server on a free port, saves its base URLs and a sign-in
 * in the app's preferences, then launches the activity. Each test then acts as a user, web page,
 * push message or call, and checks loaded URLs, started activities and services, shown fragments
 * and the widget component's enabled state. The server, controller and home fields are replaced by
 * relaunch and restartServer, so helpers always read the current ones. tearDown resets
 * process-wide singletons, because they outlive a test in the same process.
 */
package org.belrito.iris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.common.calls.CallDevice;
import com.belrito.android.xsilibrary.core.LoginService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.HomeTestSupport;
import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.call.CallController;
import org.belrito.iris.fragments.AboutFragment;
import org.belrito.iris.fragments.ActivityFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.ContactsFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.FavoritesFragment;
import org.belrito.iris.fragments.GroupsFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.PreferencesFragment;
import org.belrito.iris.fragments.PrimaryWebFragment;
import org.belrito.iris.fragments.ServiceFragment;
import org.belrito.iris.fragments.UserProfileFragment;
import org.belrito.iris.fragments.WebLinkFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.PresenceRenderer;
import org.belrito.iris.service.ForegroundNotificationService;
import org.belrito.iris.stubserver.StubServer;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.DynamicBrandingUtils;
import org.belrito.iris.widget.CallFeatureWidgetProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Web links, deep links, presence, location, branding and the call-control widget. */
@RunWith(RobolectricTestRunner.class)
public class LinksJobsTest {
    /**
     * Key of both the presence and users maps in STATE, and the user whose presence the tests look
     * up.
     */
    private static final String USER = "user@example.com";
    /**
     * Lenient JSON with unquoted keys and single quotes, which JsonParser accepts. The three links
     * cover each target: "portal" (ext, encoded) fetches a login token and opens the browser,
     * "help" (main) loads the landing view, and "side" (csw) uses the optional token. The user's
     * token is derived from the user and password by LoginService.tokenFor, so it matches the
     * stored sign-in.
     */
    private static final String STATE = "{config: {xsiWidgetEnabled: true, messageGateway: 'gw',"
            + " deploymentModel: {landingPageLink: {url: 'https://landing.example.com/'}, components: {presence: true}},"
            + " linkBean: {type: 'direct', enabled: true, links: ["
            + "{ref: 'portal', target: 'ext', enabled: true, encode: true,"
            + " url: 'https://portal.example.com/?u=%(BWUserID)&n=%(FirstName)&x=%(XSP)&BWToken=%(BWToken)'},"
            + "{ref: 'help', target: 'main', enabled: true, url: 'https://help.example.com/?u=%(BWUserID)'},"
            + "{ref: 'side', target: 'csw', enabled: true, url: 'https://side.example.com/?t=%(OptionalBWToken)'}]}},"
            + " branding: {branding: {colors: [{name: 'PrimaryBackground', hex: '#123456'}],"
            + " text: [{name: 'BroadWorks Anywhere', language: 'en', string: 'Reach Anywhere'}]}},"
            + " presence: {'" + USER + "': {showValue: 'away'}},"
            + " users: {'" + USER + "': {token: '" + LoginService.tokenFor(USER, "secret")
            + "', password: 'secret', profile: {userId: 'user-id', firstName: 'Ann Lee'}}}}";

    /**
     * Replaced by restartServer, which keeps the port.
     */
    private StubServer server;
    /**
     * Replaced on each relaunch, and home with it.
     */
    private ActivityController<HomeScreenActivity> controller;
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port, which restartServer later reads back and
        // reuses.
        server = StubServer.start(0, JsonParser.parseString(STATE).getAsJsonObject());
        AppPreferences.putString("ums_base_url", server.umsBaseUrl());
        AppPreferences.putString("xsi_base_url", server.xsiBaseUrl());
        // The landing page must be the web view for landingView to find PrimaryWebFragment in the
        // menu frame.
        AppPreferences.putInt("landing_page", 1); // WEB_VIEW
        HomeTestSupport.storeSignIn(USER, "secret");
        controller = HomeTestSupport.launch(HomeTestSupport.launcherIntent());
        home = controller.get();
        // Lets the first sign-in and config fetches finish before any test looks at the screen.
        settle();
    }

    @After
    public void tearDown() {
        // Stops the periodic call refresh so it does not run into the next test or hit the stopped
        // server.
        CallController.getInstance().stopCallsRefresh();
        CallDevice.getInstance().setVoicemailCounts(0, 0);
        // Branding state is static, so without these resets the colour and text overrides would
        // leak into later tests.
        DynamicBrandingUtils.reset();
        DynamicBrandingUtils.setBrandingResponse(null);
        DynamicBrandingUtils.setTextOverrides(new HashMap<>());
        // Stopped last, after every component that might still call it has been reset.
        server.stop();
    }

    /**
     * Five rounds of idling the main looper, each followed by 100 ms, about half a second in all.
     * Responses handled on background threads post back to the main thread at an unknown time, and
     * a single idle could run before they arrive.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            HomeTestSupport.idle();
            Thread.sleep(100);
        }
    }

    /** The home screen of a later start in the same process (the server config is known by then). */
    private void relaunch() throws InterruptedException {
        // Takes the old activity through its full teardown before the new launch, so the new one
        // starts like a later start of the same process.
        controller.pause().stop().destroy();
        controller = HomeTestSupport.launch(HomeTestSupport.launcherIntent());
        home = controller.get();
        settle();
    }

    /** The server starts again on its port with what the state says (the app's settings stay). */
    private void restartServer(String state) throws Exception {
        // Reusing the port keeps the UMS base URL saved in setUp pointing at the new server.
        int port = Uri.parse(server.umsBaseUrl()).getPort();
        server.stop();
        server = StubServer.start(port, JsonParser.parseString(state).getAsJsonObject());
    }

    private WebView landingView() {
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        // The fragment's description is the failure message, so a wrong landing page shows what
        // was there instead.
        assertTrue(String.valueOf(f), f instanceof PrimaryWebFragment);
        return f.requireView().findViewById(R.id.web_view);
    }

    /**
     * Unchecked cast to whatever type the caller expects; returns null when no fragment has the
     * tag, which tests use to check that a dialog closed.
     */
    private <T extends Fragment> T fragment(String tag) {
        @SuppressWarnings("unchecked")
        T f = (T) home.getSupportFragmentManager().findFragmentByTag(tag);
        return f;
    }

    /** A user taps a link in a web page. */
    private static boolean tap(WebView page, String url) throws InterruptedException {
        // Calls the page's WebViewClient directly, as WebView does on navigation; true means the
        // app handled the URL itself instead of loading it.
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        settle();
        return handled;
    }

    private static Intent nextStartedActivity() {
        // Robolectric queues started activities; this pops the oldest or returns null, so a null
        // result means nothing was opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The actions the signed-in notification service was started with, oldest first. */
    private static List<String> notificationActions() {
        List<String> actions = new ArrayList<>();
        // Drains the whole queue of started services, discarding other services too, so a later
        // call only sees starts since this one.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ForegroundNotificationService.class.getName().equals(i.getComponent().getClassName())) {
                actions.add(i.getAction());
            }
        }
        return actions;
    }

    private static int widgetState() {
        // Returns ENABLED, DISABLED or DEFAULT for the widget provider component.
        return RuntimeEnvironment.getApplication().getPackageManager().getComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), CallFeatureWidgetProvider.class));
    }

    private void openDrawer() throws InterruptedException {
        DrawerLayout drawer = home.findViewById(R.id.DrawerLayout);
        // Closing first, without animation, makes every call a real open even when the drawer is
        // already open, which tests use to trigger the fetches done on opening.
        drawer.closeDrawer(Gravity.START, false);
        drawer.openDrawer(Gravity.START, false);
        settle();
    }

    /** Counts the requests the app sends to a path of the server (the HTTP log of the app's client). */
    private static AtomicInteger countRequests(String path) {
        // Adds a handler to the java.util.logging logger of the app's OkHttp client and counts
        // logged request lines that start with "--> GET" and contain the path. Each call adds its
        // own handler with its own counter.
        AtomicInteger count = new AtomicInteger();
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                if (r.getMessage() != null && r.getMessage().startsWith("--> GET") && r.getMessage().contains(path)) {
                    count.incrementAndGet();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return count;
    }

    // Job 1: web links

    @Test
    public void webLinkFillsInTheUsersDataAndALoginTokenAndOpensInTheBrowser() throws Exception {
        // Clicks the first link row, "portal", whose target ext opens the browser.
        relaunch(); // the drawer lists the config's links
        tapLinkRow(0);
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        // Each placeholder is filled in: the profile's user id, the first name with its space
        // encoded as %20, and the encoded XSI base URL; the token comes last.
        String prefix = "https://portal.example.com/?u=user-id&n=Ann%20Lee&x=" + Uri.encode(server.xsiBaseUrl()) + "&BWToken=";
        assertTrue(url, url.startsWith(prefix));
        // the server's login token, fetched off the main thread
        String token = url.substring(prefix.length());
        // 36 hex digits and hyphens, the form of the token the server hands out.
        assertTrue(url, token.matches("[0-9a-f-]{36}"));
        // the debug log has the link with the token masked, though it is the last parameter
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HomeScreenActivity")) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }

    /** Opens the drawer and taps the row of the config's n-th web link. */
    private void tapLinkRow(int n) throws InterruptedException {
        openDrawer();
        RecyclerView menu = home.findViewById(R.id.RecyclerView);
        // The first link row's adapter position is found by its menu id, and the config's links
        // follow it in order, so n = 0 is "portal" and n = 1 is "help".
        int row = n + ((MemberAdapter) menu.getAdapter()).getPositionForId(home.getResources().getInteger(R.integer.menu_support_link_id));
        // Scrolling first binds the row; findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        menu.scrollToPosition(row);
        settle();
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
        settle();
    }

    @Test
    public void drawerLinkForTheMainViewLoadsFilledInTheLandingPage() throws Exception {
        relaunch();
        tapLinkRow(1);
        // Target main loads into the landing web view rather than a dialog or the browser.
        assertEquals("https://help.example.com/?u=user-id", shadowOf(landingView()).getLastLoadedUrl());
    }

    @Test
    public void webLinkTargetsOpenInTheWebLinkViewsAndThePageClosesThem() throws Exception {
        // Links with the app's own scheme are handled in the app, here opening the WebLinkFragment
        // dialog with the linked page.
        tap(landingView(), "iris://weblink?ref=help");
        WebLinkFragment dialog = fragment(WebLinkFragment.TAG);
        assertNotNull(dialog);
        WebView main = dialog.requireView().findViewById(R.id.web_view);
        assertEquals("https://help.example.com/?u=user-id", shadowOf(main).getLastLoadedUrl());
        // "csw" goes to the dialog's second view; without target "ext" no token is fetched
        tap(main, "iris://weblink?ref=side");
        WebView csw = dialog.requireView().findViewById(R.id.csw_view);
        // The optional token placeholder becomes 0 when no token is fetched, and no browser
        // starts.
        assertEquals("https://side.example.com/?t=0", shadowOf(csw).getLastLoadedUrl());
        assertNull(nextStartedActivity());
        // The close link is handled (true) and removes the dialog.
        assertTrue(tap(main, "iris://close"));
        assertNull(fragment(WebLinkFragment.TAG));
    }

    @Test
    public void landingPageFollowsTheLinkOfTheDownloadedConfig() throws Exception {
        assertEquals("https://landing.example.com/", shadowOf(landingView()).getLastLoadedUrl());
        // Only the new server's config changes; the app's saved settings stay.
        restartServer(STATE.replace("https://landing.example.com/", "https://new.example.com/"));
        openDrawer(); // fetches the server config again
        assertEquals("https://new.example.com/", shadowOf(landingView()).getLastLoadedUrl());
    }

    @Test
    public void failedTokenFetchReleasesTheWaitSoTheNextLinkFetchesAgain() throws Exception {
        // With the server down the token fetch fails and nothing opens; the second tap, once the
        // server is back, must start a new fetch rather than wait on the failed one.
        server.stop();
        tap(landingView(), "iris://weblink?ref=portal");
        assertNull(nextStartedActivity());
        restartServer(STATE);
        tap(landingView(), "iris://weblink?ref=portal");
        assertNotNull(nextStartedActivity());
    }

    // Job 2: URL deep links

    @Test
    public void deepLinkHostsOpenTheirSectionsAndAnUnknownHostNothing() throws Exception {
        // Pairs each deep-link host with the fragment class it must show. The comparison below is
        // by exact class, so a subclass does not count.
        Object[][] hosts = {{"messages", MessagesFragment.class}, {"favorites", FavoritesFragment.class},
                {"groups", GroupsFragment.class}, {"directory", ContactsFragment.class},
                {"availability", ServiceFragment.class}, {"dialpad", DialPadFragment.class},
                {"settings", PreferencesFragment.class}, {"profile", UserProfileFragment.class},
                {"location", ActivityFragment.class}, {"callsettings", CallSettingsFragment.class},
                {"about", AboutFragment.class}};
        for (Object[] host : hosts) {
            // Each host must be handled by the app, not loaded as a page.
            assertTrue(tap(landingView(), "iris://" + host[0]));
            boolean shown = false;
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                shown |= f.getClass() == host[1];
            }
            assertTrue(host[0] + " opens " + host[1], shown);
        }
        List<Fragment> before = new ArrayList<>(home.getSupportFragmentManager().getFragments());
        // An unknown host is not handled, and the fragment list stays equal element by element.
        assertFalse(tap(landingView(), "iris://unknown"));
        assertEquals(before, home.getSupportFragmentManager().getFragments());
    }

    // Job 3: presence and the voicemail badge

    @Test
    public void drawerFetchesPresenceAtMostEveryTenSecondsAndSelfPresenceEventShowsIt() throws Exception {
        // The counter is attached before the drawer opens; two opens close together must send only
        // one presence GET.
        AtomicInteger fetches = countRequests("/ums/presence");
        openDrawer();
        openDrawer();
        assertEquals(1, fetches.get());
        TextView presence = home.findViewById(R.id.drawer_presence_text);
        assertEquals(home.getString(R.string.presence_away), presence.getText().toString());
        restartServer(STATE.replace("showValue: 'away'", "showValue: 'dnd'"));
        push("NewText"); // the app fetches all again, presence included, without redrawing the drawer
        // The refetched presence reaches the renderer, while the drawer text still shows the old
        // value until a SelfPresence push.
        assertEquals("dnd", PresenceRenderer.getInstance().getPresence(USER).getShowValue());
        assertEquals(home.getString(R.string.presence_away), presence.getText().toString());
        push("SelfPresence");
        assertEquals(home.getString(R.string.status_dnd), presence.getText().toString());
    }

    /** A push message of the given type, as the app's push service broadcasts it. */
    private void push(String type) throws InterruptedException {
        // Shaped like the push service's broadcast: a bundle under the "message" extra, sent
        // locally under the action named by a string resource.
        Bundle message = new Bundle();
        message.putString("type", type);
        LocalBroadcastManager.getInstance(home).sendBroadcast(
                new Intent(home.getString(R.string.gcm_broadcast_event_name)).putExtra("message", message));
        settle();
    }

    @Test
    public void endOfACallFetchesPresenceDespiteTheThrottleAndTellsTheLandingPage() throws Exception {
        AtomicInteger fetches = countRequests("/ums/presence");
        openDrawer();
        // Dials and hangs up on the call device; idleFor advances the main looper's clock by a
        // second so work posted with a delay after the call ends runs.
        CallDevice.getInstance().dial("5550100", 1);
        settle();
        CallDevice.getInstance().hangUp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        // One fetch from opening the drawer plus one after the call, though both fall inside the
        // throttle window.
        assertEquals(2, fetches.get());
        // The landing page is told through evaluated JavaScript containing presenceRefresh.
        assertTrue(shadowOf(landingView()).getLastEvaluatedJavascript().contains("presenceRefresh"));
    }

    @Test
    public void presenceScreenOpensFromTheDrawerHeaderWithTheOwnPresence() throws Exception {
        openDrawer();
        home.findViewById(R.id.presence_container).performClick();
        settle();
        ServiceFragment screen = fragment(ServiceFragment.TAG);
        ListView rows = screen.requireView().findViewById(R.id.screen_list);
        // The screen lists one row, the user's own presence from the server.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(home.getString(R.string.presence_away), rows.getAdapter().getItem(0));
    }

    @Test
    public void voicemailCountShowsOnTheMenuButton() throws Exception {
        Toolbar toolbar = home.findViewById(R.id.menu_tool_bar);
        // Without voicemail counts the icon is a plain drawable; once counts are set and the
        // drawer opens, it becomes a LayerDrawable carrying the badge.
        assertFalse(toolbar.getNavigationIcon() instanceof LayerDrawable);
        CallDevice.getInstance().setVoicemailCounts(2, 1);
        openDrawer();
        assertTrue(toolbar.getNavigationIcon() instanceof LayerDrawable);
    }

    // Job 4: location

    @Test
    public void automaticLocationWaitsForThePlayServicesSettingsCheck() throws Exception {
        // The fine-location permission is granted so only the Play services settings check can
        // stop the switch to automatic.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PresenceRenderer.getInstance().setLocationMode(PresenceRenderer.LocationMode.MANUAL_LOCATION);
        tap(landingView(), "iris://location");
        ActivityFragment screen = fragment(ActivityFragment.TAG);
        ListView rows = screen.requireView().findViewById(R.id.screen_list);
        // Clicks the first row of the location screen.
        rows.performItemClick(null, 0, 0);
        settle();
        // no Play services here: the check reports no success, so the location stays set by hand
        assertEquals(PresenceRenderer.LocationMode.MANUAL_LOCATION, PresenceRenderer.getInstance().getLocationMode());
    }

    // Job 5: branding

    @Test
    public void serverBrandingReachesTheScreen() throws Exception {
        // The config's #123456 with full alpha; the branding is also saved in the preferences for
        // later starts.
        assertEquals(0xff123456, DynamicBrandingUtils.resolveColor(home, R.color.PrimaryBackground));
        assertNotNull(AppPreferences.getPref("KEY_DYNAMIC_BRANDING", null));
        // The new home screen takes the saved branding for its toolbar background.
        relaunch();
        Toolbar toolbar = home.findViewById(R.id.content_tool_bar);
        assertEquals(0xff123456, ((ColorDrawable) toolbar.getBackground()).getColor());
        tap(landingView(), "iris://callsettings");
        ListView rows = fragment(CallSettingsFragment.TAG).requireView().findViewById(R.id.screen_list);
        // The third call-settings row shows the config's English text override instead of the
        // default string.
        assertEquals("Reach Anywhere", rows.getAdapter().getItem(2));
        tap(landingView(), "iris://about");
        WebView info = fragment(AboutFragment.TAG).requireView().findViewById(R.id.info_page);
        // The about page's HTML includes an image.
        assertTrue(shadowOf(info).getLastLoadDataWithBaseURL().data.contains("<img"));
    }

    // Job 6: call-control widget and its notification

    @Test
    public void widgetSignedInNotificationAndLinkRowsFollowTheConfig() throws Exception {
        // first start of a process whose server answers only once the screen is up
        ReflectionHelpers.setStaticField(ApiService.class, "instance", null);
        // ApiService's cached instance was cleared and the server stopped, so the relaunch starts
        // with no server config.
        server.stop();
        relaunch();
        // Without a config the widget component stays disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, widgetState());
        restartServer(STATE);
        openDrawer(); // the config arrives
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, widgetState());
        // The config enabling the widget also starts the notification service with the sign-in
        // action, and the drawer's first link row is now "portal".
        assertEquals("notification_signin", last(notificationActions()));
        MemberAdapter rows = (MemberAdapter) ((RecyclerView) home.findViewById(R.id.RecyclerView)).getAdapter();
        assertEquals("portal", rows.getItemById(home.getResources().getInteger(R.integer.menu_support_link_id)).getLink().getRef());
        // With the call-control notification preference on, the next start uses the call-from
        // sign-in action.
        AppPreferences.putBoolean("call_control_notification", true);
        relaunch();
        assertEquals("notification_signin_call_from", last(notificationActions()));
        // Turning the widget off in the config disables the component, signs the notification out
        // and resets the preference; the default true in getBoolean proves false was written.
        restartServer(STATE.replace("xsiWidgetEnabled: true", "xsiWidgetEnabled: false"));
        openDrawer(); // fetches the server config again
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, widgetState());
        assertEquals("notification_signout", last(notificationActions()));
        assertFalse(AppPreferences.getBoolean("call_control_notification", true));
    }

    private static String last(List<String> list) {
        // Throws when the list is empty, so a test fails if the service was not started since the
        // last drain.
        return list.get(list.size() - 1);
    }
}

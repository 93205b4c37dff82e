/*
 * Runs the app once for inspection. It builds a stub server state from system properties, points
 * the app's UMS and XSI base URLs at that server, and stores a sign-in when credentials are given.
 * It then launches the home screen, prints the window's visible views and saves PNGs of the home
 * screen and of the open drawer. The URLs and the sign-in are stored before launch, so the first
 * start already finds them.
 */
package org.belrito.iris;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrito.android.xsilibrary.core.LoginService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.stubserver.StubServer;
import org.belrito.iris.util.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -q test -Prun -Drun.user=NAME -Drun.password=SECRET): starts the app as
 * Android does under Robolectric, prints what the screen shows and writes a PNG of it. Asserts
 * nothing; not matched by surefire's default includes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

    /**
     * Every output line is prefixed with [RunApp] so it can be picked out of the test log.
     */
    @Test
    public void run() throws Exception {
        // Both properties are optional; without them the server gets an empty account and no
        // sign-in is stored.
        String user = System.getProperty("run.user");
        String password = System.getProperty("run.password");
        // The replacement servers on loopback, knowing the user, and the app's settings pointing at them.
        JsonObject account = new JsonObject();
        if (user != null && password != null) {
            // The token is derived from the same user and password with LoginService.tokenFor, the
            // same way the tests build their stub accounts.
            account.addProperty("token", LoginService.tokenFor(user, password));
            account.addProperty("password", password);
            // Gson parses this leniently, so unquoted keys and single quotes are accepted; the
            // user name is placed inside the quotes exactly as given.
            account.add("profile", JsonParser.parseString("{userId: '" + user + "'}"));
        }
        // The config switches on call history and the dial pad; users starts empty and gets one
        // entry on the next line.
        JsonObject state = JsonParser.parseString("{config: {basicCallHistoryEnabled: true, dialpadDisplayEnabled: true}, users: {}}").getAsJsonObject();
        // String.valueOf turns a missing user into the key "null", so the map always holds exactly
        // one account entry, which is empty when no credentials were given.
        state.getAsJsonObject("users").add(String.valueOf(user), account);
        // The returned server supplies the base URLs that are written to preferences next.
        StubServer server = StubServer.start(0, state);
        AppPreferences.putString("ums_base_url", server.umsBaseUrl());
        AppPreferences.putString("xsi_base_url", server.xsiBaseUrl());
        if (user != null && password != null) {
            // What a device signed in earlier has stored; without it the first launch signs out.
            HomeTestSupport.storeSignIn(user, password);
        }
        // launch also makes RxJava work run in line and waits for the looper to settle before
        // returning.
        ActivityController<HomeScreenActivity> controller = HomeTestSupport.launch(HomeTestSupport.launcherIntent());
        HomeScreenActivity activity = controller.get();
        // finishing=true right after launch means the activity closed itself during start.
        System.out.println("[RunApp] finishing=" + activity.isFinishing());
        TextView title = activity.findViewById(R.id.toolbar_title);
        // toolbar_title may be missing from the layout; an empty title is printed then.
        System.out.println("[RunApp] toolbar title: \"" + (title == null ? "" : title.getText()) + "\"");
        // Lists every fragment the manager holds, not only the visible one.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("[RunApp] landing screen: " + f.getClass().getSimpleName());
        }
        dump(activity.getWindow().getDecorView(), "");
        screenshot(activity, "home.png");
        DrawerLayout drawer = activity.findViewById(R.id.DrawerLayout);
        if (drawer != null) {
            // Opened without animation, so the drawer is fully open by the time the next idle
            // returns.
            drawer.openDrawer(GravityCompat.START, false);
            HomeTestSupport.idle();
            System.out.println("[RunApp] drawer:");
            dump(activity.findViewById(R.id.slider), "");
            screenshot(activity, "drawer.png");
        }
        server.stop();
    }

    private static void screenshot(HomeScreenActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Views that are not yet laid out have zero size, and Bitmap.createBitmap rejects a zero
        // width or height, hence the minimum of 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot.dir property overrides the output folder; mkdirs does nothing when the
        // folder already exists.
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File png = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[RunApp] screenshot: " + png.getAbsolutePath());
    }

    private static void dump(View v, String indent) {
        // Invisible and gone views are skipped together with their whole subtree, so the dump
        // shows only what can be seen.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews, which include buttons and edit fields, also print their text.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("[RunApp] " + indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Each level is indented two more spaces, so the output reads as a tree of the
                // hierarchy.
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}

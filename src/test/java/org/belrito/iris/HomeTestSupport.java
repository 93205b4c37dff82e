package org.belrito.iris;

import android.content.Intent;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.app.IrisApp;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Starts the home screen as Android does, after storing what a device signed in earlier has. */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** Stores the user name and password as the sign-in screen does (AppComponent.saveCredentials). */
    public static void storeSignIn(String user, String password) {
        try {
            ((IrisApp) RuntimeEnvironment.getApplication()).getAppComponent().saveCredentials(user, password);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher intent (ACTION_MAIN + CATEGORY_LAUNCHER) on HomeScreenActivity. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("org.belrito.iris", HomeScreenActivity.class.getName());
    }

    /** Creates, starts and resumes the screen with the intent, then idles the main looper. */
    public static ActivityController<HomeScreenActivity> launch(Intent intent) {
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /** Stores a sign-in (user@example.com / secret) and launches from the launcher. */
    public static ActivityController<HomeScreenActivity> launchSignedIn() {
        storeSignIn("user@example.com", "secret");
        return launch(launcherIntent());
    }
}

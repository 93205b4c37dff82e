/*
 * Test helpers that prepare and start HomeScreenActivity under Robolectric. launch swaps RxJava's
 * io and computation schedulers for trampoline, resets the login flag, runs the activity through
 * setup and then waits in idle. storeSignIn must be called before launch to get a signed-in start.
 * Tests also call idle after each user action, so assertions see main-looper work and app threads
 * finished.
 */
package org.belrito.iris;

import android.content.Intent;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.util.LoginFlags;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the home screen as Android does, after storing what a device signed in earlier has.
 * RxJava's io and computation work runs in line (trampoline) so results reach the main looper in
 * a fixed order; idle() runs the main looper until it stays empty.
 */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** Stores the user name and password as the sign-in screen does (AppComponent.saveCredentials). */
    public static void storeSignIn(String user, String password) {
        // Any exception is rethrown as AssertionError, so the calling test fails at this setup
        // step without declaring the exception.
        try {
            ((IrisApp) RuntimeEnvironment.getApplication()).getAppComponent().saveCredentials(user, password);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher intent (ACTION_MAIN + CATEGORY_LAUNCHER) on HomeScreenActivity. */
    public static Intent launcherIntent() {
        // setClassName with the package and class name targets the activity directly, together
        // with the launcher action and category.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("org.belrito.iris", HomeScreenActivity.class.getName());
    }

    /** The first home screen of a fresh process: created, started and resumed with the intent, then idle. */
    public static ActivityController<HomeScreenActivity> launch(Intent intent) {
        // These handlers are installed on every launch and stay in place for the rest of the JVM
        // until RxJavaPlugins.reset, so later tests in the same process also run this work in
        // line.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        // Cleared so each launch within one test JVM starts from false rather than from the value
        // an earlier launch left.
        LoginFlags.started.set(false);
        // setup runs create, start, postCreate and resume, and makes the window visible.
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Stores a sign-in (user@example.com / secret) and launches from the launcher. */
    public static ActivityController<HomeScreenActivity> launchSignedIn() {
        storeSignIn("user@example.com", "secret");
        return launch(launcherIntent());
    }

    /**
     * Runs the main looper until it has stayed empty for a moment and no plain thread the app
     * started (new Thread(..), named "Thread-N") is still running; their results land there.
     */
    public static void idle() {
        // A hard limit of 5 seconds keeps a looper that never settles from hanging the test; on
        // timeout the method returns without failing.
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        // The loop needs three checks in a row, about 60 ms, with an empty looper and no app
        // thread running; any busy check resets the count to 0.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
            quiet = shadowOf(getMainLooper()).isIdle() && !appThreadRunning() ? quiet + 1 : 0;
        }
    }

    private static boolean appThreadRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Thread-\d+ matches the default names the JVM gives unnamed threads, so named threads
            // such as RxJava's pool threads are not counted; the calling thread is excluded.
            if (t != Thread.currentThread() && t.isAlive() && t.getName().matches("Thread-\\d+")) {
                return true;
            }
        }
        return false;
    }
}

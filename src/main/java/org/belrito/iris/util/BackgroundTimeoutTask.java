/*
 * Thread subclass whose run makes one check and may make one preference write, off the main thread
 * when started with start(). Only the screen's class name is kept, for the log line, so the thread
 * holds no reference to the activity.
 */
package org.belrito.iris.util;

import android.app.Activity;

import com.belrito.android.logging.Logger;

/**
 * Run when the main screen becomes active: if the app was in the background longer than the
 * background limit, the message history is marked for a full reload (FORCE_MH), which the screen
 * does on its next start.
 */
public class BackgroundTimeoutTask extends Thread {

    private final String screen;

    public BackgroundTimeoutTask(Activity activity) {
        super("BackgroundTimeoutTask");
        screen = activity.getClass().getSimpleName();
    }

    @Override
    public void run() {
        if (IrisUtils.isBackgroundTimeoutExceeded()) {
            Logger.debug("BackgroundTimeoutTask", screen + " was in the background too long, messages are reloaded");
            // This code only ever sets the flag to true.
            AppPreferences.putBoolean("FORCE_MH", true);
        }
    }
}

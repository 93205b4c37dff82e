/*
 * An eagerly created single instance that forwards screen names to Analytics.trackScreen, which
 * both sets the current screen and logs it.
 */
package org.belrito.iris.analytics;

/** Records which screen the user opened. */
public class ScreenTracker {

    private static final ScreenTracker instance = new ScreenTracker();

    public static ScreenTracker getInstance() {
        return instance;
    }

    public void trackScreen(String screenName) {
        Analytics.getInstance().trackScreen(screenName);
    }
}

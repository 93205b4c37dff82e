/*
 * Every usage event becomes one debug log line, written through a single shared instance that is
 * created on first use. trackScreen and setCurrentScreen store the screen, and setCallSource
 * stores the call source. record appends each of these, when non-null, to every later line, so
 * they act as lasting context until they are overwritten. Tracker is an inner class and shares
 * that same record method and context.
 */
package org.belrito.iris.analytics;

import com.belrito.android.logging.Logger;

/**
 * Records usage events (screens, messages, deletes, deep links) to the log, with the current
 * screen and call source.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    /**
     * Created by the first getInstance call; the synchronized getter keeps it to one instance even
     * when several threads ask first.
     */
    private static Analytics instance;

    /**
     * Tracker is a non-static inner class, so its events go through this instance's record and
     * carry its screen and call source.
     */
    private final Tracker tracker = new Tracker();
    private String currentScreen;
    private String callSource;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void trackScreen(String screen) {
        setCurrentScreen(screen);
        record("screen", screen);
    }

    public void setCurrentScreen(String screen) {
        currentScreen = screen;
    }

    /** Where the next call was started from (for the call events); null clears it. */
    public void setCallSource(String source) {
        callSource = source;
    }

    public void trackEvent(String event) {
        record("event", event);
    }

    public void trackEvent(String event, String label) {
        record("event", event + " / " + label);
    }

    /** size is the number of recipients, or Integer.MIN_VALUE for a one-to-one message. */
    public void trackMessageSent(String messageType, int size) {
        // Example: messageType "sms" with size 3 logs "message sent: sms to 3"; only
        // Integer.MIN_VALUE drops the suffix, so a size of 0 still prints " to 0".
        record("message sent", messageType + (size == Integer.MIN_VALUE ? "" : " to " + size));
    }

    /**
     * Example: with current screen "home" and no call source, record("event", "open") logs "event:
     * open [home]".
     */
    private void record(String kind, String value) {
        Logger.debug(TAG, kind + ": " + value + (currentScreen != null ? " [" + currentScreen + "]" : "")
                + (callSource != null ? " (call source " + callSource + ")" : ""));
    }

    /** Events with more detail than a name. */
    public class Tracker {

        public void trackConversationDelete(String msgType, int msgCount) {
            record("conversation deleted", msgType + ", " + msgCount + " messages");
        }

        public void trackDeepLink(String uri, String result) {
            record("deep link", uri + " -> " + result);
        }
    }
}

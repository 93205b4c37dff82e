/*
 * Lazily created singleton that carries the outgoing call option between CallSettings and the
 * preference store and answers two feature questions from IrisUtils. The first getInstance copies
 * the saved option into CallSettings only when one was saved and CallSettings still holds -1, so
 * an option already chosen this session takes priority.
 */
package org.belrito.iris.settings;

import com.belrito.android.common.calls.CallSettings;

import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;

/**
 * App-wide calling and messaging settings. The outgoing call option lives in CallSettings for the
 * session; saveSettings keeps it, and it is restored when the settings are first used.
 */
public class AppSettings {

    private static final String KEY_OUTGOING_CALL_OPTION = "outgoing_call_option";
    private static AppSettings instance;

    private AppSettings() {
        int saved = AppPreferences.getInt(KEY_OUTGOING_CALL_OPTION, -1);
        if (saved != -1 && CallSettings.getInstance().getOutgoingCallOption() == -1) {
            CallSettings.getInstance().setOutgoingCallOption(saved);
        }
    }

    /**
     * synchronized so that two threads asking at the same moment get one instance, and the restore
     * runs once.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /** Messaging is part of the app only in full mode. */
    public boolean isMessagingEnabled() {
        return IrisUtils.isFullMode();
    }

    /** The user allows VoIP calls and direct calling is available. */
    public boolean isVoipEnabled() {
        return IrisUtils.isVoipOptionsEnabled();
    }

    public void saveSettings() {
        // If no option is set, -1 is stored, and the constructor later treats that the same as
        // nothing saved.
        AppPreferences.putInt(KEY_OUTGOING_CALL_OPTION, CallSettings.getInstance().getOutgoingCallOption());
        AppPreferences.commit();
    }
}

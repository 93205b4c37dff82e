package org.belrito.iris.client;

import android.app.Activity;
import android.net.Uri;

import com.belrito.android.common.calls.CallDevice;
import com.belrito.android.xsilibrary.LoginSession;

import org.belrito.iris.call.CallController;
import org.belrito.iris.managers.ContactRepository;
import org.belrito.iris.managers.SessionManager;

/**
 * The calling client from the sign-in side: it follows the login session, keeps the account's
 * voicemail counts and whether call settings are loaded. Its call side is CallController:
 * bind(activity) is the controller's call handler for that activity.
 */
public class ClientManager {
    /** Told to the content observers once the account's call settings are loaded. */
    public static final Uri CALL_SETTINGS_COMPLETED = Uri.parse("observer:callsettingsCompleted");

    private static final ClientManager INSTANCE = new ClientManager();

    private LoginSession session;
    private boolean callSettingsLoaded;
    private int voicemailCount;
    private int newVoicemailCount;

    public static ClientManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSignedIn() {
        return SessionManager.getInstance().getSession() != null;
    }

    public CallController.CallHandler bind(Activity activity) {
        return CallController.getInstance().getCallHandler(activity);
    }

    /** The screen that shows the calling module's screens from now on. */
    public void registerActivity(Activity activity) {
        CallController.getInstance().getCallHandler(activity);
    }

    public boolean isCallActive() {
        return CallController.getInstance().isCallActive();
    }

    /** Follows the login session; a new sign-in loads the account again. */
    public synchronized void refreshSession() {
        LoginSession current = SessionManager.getInstance().getSession();
        if (current != session) {
            session = current;
            callSettingsLoaded = false;
            if (current != null) {
                refreshAccount();
            }
        }
    }

    /** Reads the voicemail counts from the line; the first load completes the call settings. */
    public void refreshAccount() {
        boolean firstLoad;
        synchronized (this) {
            voicemailCount = CallDevice.getInstance().getVoicemailCount();
            newVoicemailCount = CallDevice.getInstance().getNewVoicemailCount();
            firstLoad = !callSettingsLoaded && session != null;
            if (firstLoad) {
                callSettingsLoaded = true;
            }
        }
        if (firstLoad) {
            ContactRepository.getInstance().notifyChange(CALL_SETTINGS_COMPLETED);
        }
    }

    public synchronized boolean isCallSettingsLoaded() {
        return callSettingsLoaded;
    }

    public synchronized int getVoicemailCount() {
        return voicemailCount;
    }

    public synchronized int getNewVoicemailCount() {
        return newVoicemailCount;
    }

    /** While signing out the call is ended and the account is forgotten. */
    public void setSigningOut(boolean signingOut) {
        if (!signingOut) {
            return;
        }
        CallController.getInstance().stopCallsRefresh();
        CallDevice.getInstance().hangUp();
        synchronized (this) {
            session = null;
            callSettingsLoaded = false;
            voicemailCount = 0;
            newVoicemailCount = 0;
        }
    }
}

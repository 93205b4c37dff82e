/*
 * Runs the sign-out sequence from one shared instance and keeps a reason code that other code sets
 * and reads. signOut stores the sign-out flag first, then broadcasts to the open screen, then ends
 * the client and the session, and last clears the stored sign-in values.
 */
package org.belrito.iris.managers;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.belrito.iris.client.ClientManager;
import org.belrito.iris.util.AppPreferences;

/**
 * Signing out: the open screen tears itself down (it listens for "connect.app.SIGN_OUT"; the
 * stored flag of that name makes the next start do it when no screen is listening), the call
 * client and the session end, and the stored sign-in is forgotten so no automatic sign-in
 * follows.
 */
public class SignOutManager {
    public static final String ACTION_SIGN_OUT = "connect.app.SIGN_OUT";

    private static final SignOutManager INSTANCE = new SignOutManager();

    /** 1 signed out, 2 account disabled; 0 while none is known. */
    private volatile int reason;

    public static SignOutManager getInstance() {
        return INSTANCE;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }

    public void signOut(Activity activity) {
        AppPreferences.setBoolean(ACTION_SIGN_OUT, true);
        // sendBroadcastSync runs every registered receiver on this thread before it returns, so
        // the screen has already torn itself down before the client and the session are cleared.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent(ACTION_SIGN_OUT));
        // The client is marked as signing out before the session is set to null.
        ClientManager.getInstance().setSigningOut(true);
        SessionManager.getInstance().setSession(null);
        // Both writes go through apply, so they take effect in memory at once and reach disk
        // later; the -1 status overwrites any stored login status.
        AppPreferences.saveBoolean("autoLogin", false);
        AppPreferences.setInt("LOGIN_STATUS", -1);
    }
}

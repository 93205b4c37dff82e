// Small stand-in for the maker's emergency-calling check
// (com.belrito.android.common.connection.Call911Manager). While calls go out over VoIP
// (outgoing call option 3) an emergency call may not reach the local service, so the user is
// told once; the acknowledgement is kept in the library's own preferences.
package com.belrito.android.common.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.belrito.android.common.calls.CallSettings;

public class Call911Manager {
    static final String PREFS = "call911";
    static final String KEY_ACKNOWLEDGED = "voip_911_acknowledged";

    public static void checkEmergencyCalling(Activity activity) {
        if (activity.isFinishing() || CallSettings.getInstance().getOutgoingCallOption() != 3) {
            return;
        }
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_ACKNOWLEDGED, false)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Emergency calls")
                .setMessage("Calls are placed over the internet. Emergency (911) calls may not reach "
                        + "the local emergency service; use your mobile network for them.")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> prefs.edit().putBoolean(KEY_ACKNOWLEDGED, true).apply())
                .show();
    }
}

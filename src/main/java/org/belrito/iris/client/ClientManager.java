/*
 * Tracks the signed-in session on the calling side and caches what it loads for that session: the
 * voicemail counts and whether call settings were fetched. refreshSession spots a new session by
 * reference and calls refreshAccount, which reads the counts and, once per session, fetches call
 * settings on an IO thread, stores them on the main thread and notifies observers. setSigningOut
 * hangs up and resets this state, and the shared fields are guarded by the instance lock.
 */
package org.belrito.iris.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belrito.android.common.calls.CallDevice;
import com.belrito.android.xsilibrary.LoginSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.verizon.business.digital.mobile.connect.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.belrito.iris.call.CallController;
import org.belrito.iris.managers.ContactRepository;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;

import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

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

    /** A user signed in on this device (the session token may still be on its way). */
    public static boolean isSignedIn() {
        // True with a live session or with only a saved username, so it can hold before any
        // session object exists.
        return SessionManager.getInstance().getSession() != null || !TextUtils.isEmpty(AppPreferences.getSavedUsername());
    }

    public CallController.CallHandler bind(Activity activity) {
        return CallController.getInstance().getCallHandler(activity);
    }

    /** The screen that shows the calling module's screens from now on. */
    public void registerActivity(Activity activity) {
        // The result is dropped; the call only makes the controller create or look up the handler
        // for this activity.
        CallController.getInstance().getCallHandler(activity);
    }

    public boolean isCallActive() {
        return CallController.getInstance().isCallActive();
    }

    /** Follows the login session; a new sign-in loads the account again. */
    public synchronized void refreshSession() {
        LoginSession current = SessionManager.getInstance().getSession();
        // Compared by reference, so the same session object returned again reloads nothing.
        if (current != session) {
            session = current;
            callSettingsLoaded = false;
            if (current != null) {
                refreshAccount();
            }
        }
    }

    /**
     * Reads the voicemail counts from the line; the first load of a session also reads the call
     * settings from the XSI server (kept in AppPreferences under their keys, do-not-disturb told
     * to the screens) and then tells the observers that call settings are complete.
     */
    public void refreshAccount() {
        boolean firstLoad;
        synchronized (this) {
            voicemailCount = CallDevice.getInstance().getVoicemailCount();
            newVoicemailCount = CallDevice.getInstance().getNewVoicemailCount();
            // The flag is claimed inside the lock before fetching, so two concurrent callers
            // cannot both start the settings request.
            firstLoad = !callSettingsLoaded && session != null;
            if (firstLoad) {
                callSettingsLoaded = true;
            }
        }
        if (firstLoad) {
            SessionManager.getInstance().fetchCallSettings()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(settings -> {
                        storeCallSettings(settings);
                        ContactRepository.getInstance().notifyChange(CALL_SETTINGS_COMPLETED);
                    }, error -> ContactRepository.getInstance().notifyChange(CALL_SETTINGS_COMPLETED));
        }
    }

    /** Keeps the server's call settings where the screens read them. */
    public static void storeCallSettings(JsonObject settings) {
        for (Map.Entry<String, JsonElement> setting : settings.entrySet()) {
            // Every value must be a JSON primitive; Gson throws on a nested object, an array or a
            // JSON null here. Booleans keep their type, numbers are kept as ints and anything else
            // as a string.
            JsonPrimitive value = setting.getValue().getAsJsonPrimitive();
            if (value.isBoolean()) {
                AppPreferences.putBoolean(setting.getKey(), value.getAsBoolean());
            } else if (value.isNumber()) {
                AppPreferences.putInt(setting.getKey(), value.getAsInt());
            } else {
                AppPreferences.putString(setting.getKey(), value.getAsString());
            }
        }
        // The broadcast goes out only after the preferences are written, so a receiver that reads
        // them sees the new value.
        if (settings.has("donotdisturb")) {
            Context context = IrisUtils.getContext();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(context.getString(R.string.call_fwd_donotdisturb))
                    .putExtra("donotdisturb_value", settings.get("donotdisturb").getAsBoolean()));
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
        // Passing false does nothing; nothing is restored when signing out ends.
        if (!signingOut) {
            return;
        }
        CallController.getInstance().stopCallsRefresh();
        CallDevice.getInstance().hangUp();
        synchronized (this) {
            // With the session cleared, the next refreshSession treats any non-null session as new
            // and loads the account again.
            session = null;
            callSettingsLoaded = false;
            voicemailCount = 0;
            newVoicemailCount = 0;
        }
    }
}

/*
 * Lazily created singleton that registers with the preference store when built. It passes changes
 * to the three contact sort keys on to weakly held screen callbacks and drops callbacks whose
 * screen has been collected. It also runs a repeating login-token fetch through a main-looper
 * handler, with the current schedule kept in tokenCheck so that it can be replaced.
 */
package org.belrito.iris.settings;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.belrito.android.logging.Logger;

import io.reactivex.schedulers.Schedulers;

import org.belrito.iris.callbacks.ActivityCallback;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * User settings seen by the screens: listeners are told when the contact sort settings change,
 * and the login token is checked on a schedule.
 */
public class SettingsManager {

    private static final String TAG = "SettingsManager";
    private static final List<String> CONTACT_SORT_KEYS =
            Arrays.asList("contactDisplaySortSettings", "displayFirstNameFirst", "sortByFirstName");
    private static SettingsManager instance;

    private final List<WeakReference<ActivityCallback>> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so the store's weak registration has a strong reference for as long as the
     * manager lives; a lambda passed inline could be collected and changes would stop arriving.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = this::onPreferenceChanged;
    private Runnable tokenCheck;

    private SettingsManager() {
        AppPreferences.addChangeListener(prefsListener);
    }

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    /** Listeners are held weakly, so a closed screen is dropped; adding one twice has no effect. */
    public void addListener(ActivityCallback listener) {
        for (WeakReference<ActivityCallback> ref : listeners) {
            // Compares identity, not equals; a cleared reference never matches a live listener.
            if (ref.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    private void onPreferenceChanged(SharedPreferences prefs, String key) {
        // Any other key is ignored, and so is a null key, since contains on this list accepts
        // null.
        if (CONTACT_SORT_KEYS.contains(key)) {
            for (WeakReference<ActivityCallback> ref : listeners) {
                ActivityCallback listener = ref.get();
                if (listener == null) {
                    // Removing from a CopyOnWriteArrayList while iterating is allowed; the loop
                    // goes on over its snapshot.
                    listeners.remove(ref);
                } else {
                    listener.onContactSortSettingsChanged();
                }
            }
        }
    }

    /**
     * Fetches a fresh login token every periodMs, starting periodMs from now; a new call replaces
     * the schedule. A failed fetch is logged and tried again next period.
     */
    public void scheduleLoginTokenCheck(long periodMs) {
        if (tokenCheck != null) {
            // Removes the pending run of the old schedule, so only the newest period keeps firing.
            // For example, calling with 60000 and then 30000 leaves one check every 30 seconds.
            handler.removeCallbacks(tokenCheck);
        }
        tokenCheck = new Runnable() {
            @Override
            public void run() {
                // The fetch is subscribed on an I/O thread and not waited for, so the period
                // counts from each start and not from the end of each fetch.
                SessionManager.getInstance().fetchLoginToken().subscribeOn(Schedulers.io()).subscribe(
                        token -> Logger.debug(TAG, "Login token checked"),
                        error -> Logger.error(TAG, "Login token check failed", error));
                // this is the same runnable that tokenCheck holds, so removeCallbacks on the next
                // schedule call also cancels this re-post.
                handler.postDelayed(this, periodMs);
            }
        };
        handler.postDelayed(tokenCheck, periodMs);
    }

    public boolean isVoicemailEnabled() {
        return IrisUtils.canCallVoicemail();
    }
}

/*
 * Holds a table of named listener groups keyed by integer id, plus three one-shot actions that
 * re-fetch server state and store the user's own number. Callers get a Callback by id, change its
 * listeners, then hand it back to updateCallback, which stores it or drops it when it is empty.
 * The table is guarded by this instance's lock, but a Callback's own listener map is not.
 */
package org.belrito.iris.managers;

import android.text.TextUtils;

import com.belrito.android.common.calls.CallSettings;

import org.belrito.iris.client.ClientManager;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.util.AppPreferences;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The app's server-side services: restart after a network change, own number, callbacks. */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    /** The listeners of one service event (e.g. 200, room updates), by name. */
    public static class Callback {
        private final int id;
        /**
         * Insertion order is kept, so listeners run in the order they were first added; re-adding
         * a name replaces the runnable but keeps its place.
         */
        private final Map<String, Runnable> listeners = new LinkedHashMap<>();

        public Callback(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void addListener(String name, Runnable listener) {
            listeners.put(name, listener);
        }

        public void removeListener(String name) {
            listeners.remove(name);
        }

        public void notifyListeners() {
            for (Runnable listener : listeners.values()) {
                listener.run();
            }
        }

        boolean isEmpty() {
            return listeners.isEmpty();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized Callback getCallback(int id) {
        // Null when no callback with listeners is stored for id; callers must then create one
        // themselves.
        return callbacks.get(id);
    }

    /** Stores the callback as it is now; one without listeners is dropped. */
    public synchronized void updateCallback(Callback callback) {
        if (callback.isEmpty()) {
            callbacks.remove(callback.getId());
        } else {
            callbacks.put(callback.getId(), callback);
        }
    }

    /** Back online: the messaging server and the calling account are fetched again. */
    public void restartServices() {
        ApiService.getInstance().refreshAll();
        // ApiService is always refreshed; the calling account only when the user is signed in.
        if (ClientManager.isSignedIn()) {
            ClientManager.getInstance().refreshAccount();
        }
    }

    /** Keeps the user's own number (set in CallSettings) for the next sessions. */
    public void syncOwnNumber() {
        String number = CallSettings.getInstance().getOwnPhoneNumber();
        // An empty number leaves any stored number untouched.
        if (!TextUtils.isEmpty(number)) {
            AppPreferences.putString("own_phone_number", number);
        }
    }

    /** Fetches the deployment's server config again, picking up changes made there. */
    public void checkForUpdates() {
        ApiService.getInstance().fetchServerConfig();
    }
}

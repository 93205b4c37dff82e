/*
 * Wraps ConnectivityManager's active network info for connectivity checks. Each query fetches the
 * info anew, so answers reflect the moment of the call. A missing connectivity service or no
 * active network makes every check false.
 */
package org.belrito.iris.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Answers questions about the device's current network from ConnectivityManager. */
public class NetworkStatus {

    private static NetworkStatus instance;

    public static synchronized NetworkStatus getInstance() {
        if (instance == null) {
            instance = new NetworkStatus();
        }
        return instance;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or no network is active; callers treat both the
        // same way.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** A network is connected and can pass data. */
    public boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** A network is available (it may still be connecting). */
    public boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    /** A network is connected or about to be. */
    public boolean isOnline(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Unlike isConnected, this also counts a network that is still connecting.
        return info != null && info.isConnectedOrConnecting();
    }

    public boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only a connected Wi-Fi network counts; connected mobile data returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

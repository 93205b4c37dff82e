/*
 * Maps presence show values to localized labels and text views, and keeps the latest presence per
 * nickname in a concurrent map that update fills and getPresence reads. The static helpers need no
 * instance; the label lookup reads strings through the app context from IrisUtils. The location
 * mode is stored in app preferences as the enum constant's name, so getLocationMode and
 * setLocationMode round-trip through that string.
 */
package org.belrito.iris.managers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrito.android.umslibrary.model.PresenceBean;
import com.google.android.gms.common.api.GoogleApiClient;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Presence shown as text. Show values: "chat" or "available", "away", "xa" (long away), "dnd",
 * "unavailable" (offline) and "pending" (not known yet). It keeps the presences last seen by
 * nickname and how the user's own location is set.
 */
public class PresenceRenderer {

    public enum LocationMode {
        AUTOMATIC_LOCATION, MANUAL_LOCATION
    }

    private static final PresenceRenderer instance = new PresenceRenderer();
    /**
     * Shared across threads, hence concurrent; entries are only added or replaced, never removed,
     * so a nickname missing from a later fetch keeps its old presence.
     */
    private final Map<String, PresenceBean> presences = new ConcurrentHashMap<>();
    private GoogleApiClient apiClient;

    public static PresenceRenderer getInstance() {
        return instance;
    }

    /** The show value that stands for the state. */
    public static String createPresenceStatus(PresenceBean.PresenceState state) {
        // Only PRESENCE_PENDING gets its own value; every other state, online ones included, maps
        // to "unavailable".
        return state == PresenceBean.PresenceState.PRESENCE_PENDING ? "pending" : "unavailable";
    }

    /** The localized name of the presence's show value; an unknown value reads as offline. */
    public static String getPresenceLabel(PresenceBean presence) {
        Context context = IrisUtils.getContext();
        // Null becomes the empty string, which falls through to the offline label; lower-casing
        // lets "XA" or "DND" match, so "XA" yields the away label.
        String show = presence.getShowValue() == null ? "" : presence.getShowValue().toLowerCase();
        switch (show) {
            case "chat":
            case "available":
                return context.getString(R.string.presence_available);
            case "away":
            case "xa":
                return context.getString(R.string.presence_away);
            case "dnd":
                return context.getString(R.string.status_dnd);
            case "pending":
                return context.getString(R.string.presence_pending);
            default:
                return context.getString(R.string.presence_offline);
        }
    }

    /** The presences last fetched, by user. */
    public void update(Map<String, PresenceBean> fetched) {
        // Merges: keys in fetched replace old entries and all other entries stay; the concurrent
        // map throws on a null key or value.
        presences.putAll(fetched);
    }

    public PresenceBean getPresence(String nickname) {
        return nickname == null ? null : presences.get(nickname);
    }

    /** Online with a known state: not offline, pending or empty. */
    public boolean isStatusActive(PresenceBean presence) {
        String show = presence.getShowValue();
        // Case-insensitive: "Unavailable" and "PENDING" count as inactive, "dnd" or "away" as
        // active, and null or "" as inactive.
        return !TextUtils.isEmpty(show) && !"unavailable".equalsIgnoreCase(show) && !"pending".equalsIgnoreCase(show);
    }

    /** The location the user has set, shown when there is no status text. */
    public String getCustomStatus(PresenceBean presence) {
        return presence.getLocation();
    }

    /** The presence label, with the status text after it when withStatus is set and there is one. */
    public void render(TextView view, PresenceBean presence, boolean withStatus) {
        String text = getPresenceLabel(presence);
        if (withStatus && !TextUtils.isEmpty(presence.getStatus())) {
            // For example a label "Away" and status "Lunch" give "Away - Lunch"; with withStatus
            // false the status is never shown.
            text = text + " - " + presence.getStatus();
        }
        view.setText(text);
    }

    public LocationMode getLocationMode() {
        // valueOf throws IllegalArgumentException if the stored string is not a constant name, so
        // only setLocationMode should write this key.
        return LocationMode.valueOf(AppPreferences.getPref("location_mode", LocationMode.AUTOMATIC_LOCATION.name()));
    }

    public void setLocationMode(LocationMode mode) {
        AppPreferences.setPref("location_mode", mode.name());
    }

    /** The client that the automatic location mode reads the device location with. */
    public void setGoogleApiClient(GoogleApiClient client) {
        apiClient = client;
    }

    public void setApiClient(GoogleApiClient client) {
        setGoogleApiClient(client);
    }
}

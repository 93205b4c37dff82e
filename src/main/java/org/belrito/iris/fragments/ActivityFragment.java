/*
 * Shows the two location modes as rows and marks the current one. Picking manual sets the mode
 * straight away. Picking automatic only starts the home screen's permission check, passing this
 * fragment as the LocationHelper. The mode switches to automatic only when that check reports back
 * that location is enabled, and the list is refreshed then.
 */
package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.callbacks.LocationHelper;
import org.belrito.iris.managers.PresenceRenderer;

import java.util.Arrays;
import java.util.List;

/**
 * The location shown with the user's presence: found automatically or set by hand. Automatic
 * is taken once the home screen's location check finds the device location service on.
 */
public class ActivityFragment extends ScreenFragment implements LocationHelper {
    public static final String TAG = "ActivityFragment";

    /**
     * The order must match the row labels in loadRows, because a mode's index in this array is
     * used as its row index.
     */
    private static final PresenceRenderer.LocationMode[] MODES =
            {PresenceRenderer.LocationMode.AUTOMATIC_LOCATION, PresenceRenderer.LocationMode.MANUAL_LOCATION};

    @Override
    protected int getTitleRes() {
        return R.string.title_activity;
    }

    @Override
    protected List<String> loadRows() {
        // For example, MANUAL_LOCATION is at index 1 in MODES, so the second row gets the mark.
        return marked(Arrays.asList(getString(R.string.location_automatic), getString(R.string.location_manual)),
                Arrays.asList(MODES).indexOf(PresenceRenderer.getInstance().getLocationMode()));
    }

    @Override
    protected void onRowClick(int position) {
        // Automatic is not stored here; it is stored in onLocationEnabled only if the check
        // reports that location is on.
        if (MODES[position] == PresenceRenderer.LocationMode.AUTOMATIC_LOCATION) {
            ((HomeScreenActivity) requireActivity()).checkLocationPermission(this);
            return;
        }
        PresenceRenderer.getInstance().setLocationMode(MODES[position]);
        refresh();
    }

    @Override
    public void onLocationServiceStatus(boolean enabled) {
        // A service status report is handled the same way as a permission result.
        onLocationEnabled(enabled);
    }

    @Override
    public void onLocationEnabled(boolean enabled) {
        // A false result does nothing, so the previous mode stays marked.
        if (enabled) {
            PresenceRenderer.getInstance().setLocationMode(PresenceRenderer.LocationMode.AUTOMATIC_LOCATION);
            refresh();
        }
    }

    @Override
    public void onLocationDenied() {
    }
}

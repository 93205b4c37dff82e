/*
 * Shows one row for the "alert all locations" setting, which is stored as a boolean preference and
 * shown as on or off. Tapping the row flips the value and redraws the list.
 */
package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.AppPreferences;

import java.util.Collections;
import java.util.List;

/** Anywhere settings: whether every location rings at once; a tap switches it. */
public class AnywhereSettingsFragment extends ScreenFragment {
    public static final String TAG = "AnywhereSettingsFragment";

    static final String KEY_ALERT_ALL = "anywhere_alert_all";

    @Override
    protected int getTitleRes() {
        return R.string.title_anywhere_settings;
    }

    @Override
    protected List<String> loadRows() {
        // Off is the default while the preference is unset.
        return Collections.singletonList(getString(R.string.row_value, getString(R.string.row_alert_all_locations),
                getString(AppPreferences.getBoolean(KEY_ALERT_ALL, false) ? R.string.state_on : R.string.state_off)));
    }

    @Override
    protected void onRowClick(int position) {
        // The toggle reads the current value, inverts it and writes it back. It then refreshes so
        // the row shows the new state.
        AppPreferences.putBoolean(KEY_ALERT_ALL, !AppPreferences.getBoolean(KEY_ALERT_ALL, false));
        refresh();
    }
}

/*
 * Builds a short list of settings rows whose positions are fixed by constants and routes a tap by
 * position. Appearance and call settings open screens through the home activity, and notifications
 * opens the system's per-app settings. The call-from row appears only when its flag argument is
 * true. Labels show the current state, so refresh re-reads them.
 */
package org.belrito.iris.fragments;

import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.IrisUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The preferences list: appearance, call settings, system notification settings and, with
 * "KEY_BUNDLE_LAUNCH_CALL_FROM", the call-from number. Rows open their screens.
 */
public class PreferencesFragment extends ScreenFragment {
    public static final String TAG = "PreferencesFragment";

    /**
     * These positions match the order in which loadRows adds rows. CALL_FROM is reachable only
     * when the flag added the last row, so inserting a row means shifting these constants.
     */
    private static final int APPEARANCE = 0, CALL_SETTINGS = 1, NOTIFICATIONS = 2, CALL_FROM = 3;

    @Override
    protected int getTitleRes() {
        return R.string.title_preferences;
    }

    @Override
    protected List<String> loadRows() {
        List<String> rows = new ArrayList<>();
        rows.add(getString(R.string.row_value, getString(R.string.title_appearance), IrisUtils.getAppearanceLabel(requireContext())));
        rows.add(getString(R.string.title_call_settings));
        // The on/off state is read from the system on every load, so the refresh in
        // onNotificationSettingsResult shows changes made in the system screen.
        rows.add(getString(R.string.row_value, getString(R.string.row_notifications), getString(
                NotificationManagerCompat.from(requireContext()).areNotificationsEnabled() ? R.string.state_on : R.string.state_off)));
        if (args().getBoolean("KEY_BUNDLE_LAUNCH_CALL_FROM", false)) {
            rows.add(getString(R.string.title_call_from));
        }
        return rows;
    }

    @Override
    protected void onRowClick(int position) {
        if (position == APPEARANCE) {
            home().showAppearanceFragment(getParentFragmentManager());
        } else if (position == CALL_SETTINGS) {
            home().launchCallSettings(getParentFragmentManager());
        } else if (position == NOTIFICATIONS) {
            // EXTRA_APP_PACKAGE names this app, so the system screen opens on this app's own
            // notification settings.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
            // Started by the activity, whose onActivityResult(1020) calls onNotificationSettingsResult.
            requireActivity().startActivityForResult(intent, 1020);
        } else if (position == CALL_FROM) {
            home().openCallFromScreen(getParentFragmentManager());
        }
    }

    /** Back from the system notification settings: show their new state. */
    public void onNotificationSettingsResult() {
        refresh();
    }
}

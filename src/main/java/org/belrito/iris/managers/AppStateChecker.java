/*
 * Offers the background-data setting when the system restricts background data for the app, and
 * does nothing otherwise.
 */
package org.belrito.iris.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.verizon.business.digital.mobile.connect.R;

/**
 * Checks the device settings the app needs in the background: with background data restricted
 * for the app, calls and messages would not arrive while it is not on screen, so the user is
 * offered the setting.
 */
public class AppStateChecker {

    public static void check(final Activity activity) {
        // The restrict-background status exists from Android 7.0 (API 24) on, and a finishing
        // activity could not show the dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || activity.isFinishing()) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // Only the ENABLED status leads to the dialog; WHITELISTED or DISABLED means background
        // data already flows.
        if (cm == null || cm.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
            return;
        }
        // The package URI opens that settings page for this app; cancel just closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.background_data_restricted)
                .setPositiveButton(R.string.open_settings, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

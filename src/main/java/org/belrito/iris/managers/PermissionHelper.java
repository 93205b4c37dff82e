/*
 * Checks which permissions in a set are missing, requests them, and runs a follow-up action once
 * the grant rule is met. Call permissions need all of them granted; location and the optional set
 * need any one. For a ComponentActivity a one-off result callback is registered under a fresh key
 * and unregistered when the result arrives. Other activities go through ActivityCompat, whose
 * answer arrives in the activity's own callback, so the follow-up never runs on that path.
 */
package org.belrito.iris.managers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Runtime permissions: asks for those not yet granted and runs the follow-up once they are. */
public class PermissionHelper {
    static final String[] CALLING = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Makes each registration key unique, so overlapping requests do not replace each other's
     * callbacks.
     */
    private static final AtomicInteger requestCount = new AtomicInteger();

    /** Runs the action with location access (fine or coarse). */
    public static void withLocationPermission(Activity activity, Runnable action) {
        request(activity, LOCATION, false, action);
    }

    /** The permissions calls need; onGranted runs once all are granted. */
    public static void requestPermissions(Activity activity, Runnable onGranted) {
        request(activity, CALLING, true, onGranted);
    }

    /** Contacts, camera and notifications: asked for, but nothing waits on them. */
    public static void requestOptionalPermissions(Activity activity) {
        List<String> optional = new ArrayList<>();
        optional.add(Manifest.permission.READ_CONTACTS);
        optional.add(Manifest.permission.CAMERA);
        // POST_NOTIFICATIONS is a runtime permission only from API 33 on, so it is asked for only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            optional.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        request(activity, optional.toArray(new String[0]), false, null);
    }

    private static void request(Activity activity, String[] permissions, boolean needAll, Runnable onGranted) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Example: location with coarse granted and fine missing gives 1 missing of 2, so the
        // action runs without asking. With no optional permission granted, all of them are
        // requested.
        if (missing.isEmpty() || (!needAll && missing.size() < permissions.length)) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }
        String[] asked = missing.toArray(new String[0]);
        if (!(activity instanceof ComponentActivity)) {
            // Request code 0; onGranted is not run on this path.
            ActivityCompat.requestPermissions(activity, asked, 0);
            return;
        }
        // A one-element list lets the callback reach the launcher, which only exists after
        // register returns; a plain local could not be captured before it is assigned.
        final List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>(1);
        launcher.add(((ComponentActivity) activity).getActivityResultRegistry().register(
                "permissions#" + requestCount.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    // Unregistering on the first result frees the key so the registry does not
                    // keep the callback.
                    launcher.get(0).unregister();
                    // An empty result is a cancelled request.
                    boolean granted = needAll ? !result.isEmpty() && !result.containsValue(false)
                            : result.containsValue(true);
                    if (granted && onGranted != null) {
                        onGranted.run();
                    }
                }));
        // Launches only the missing permissions, not the whole set.
        launcher.get(0).launch(asked);
    }
}

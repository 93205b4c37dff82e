/*
 * Foreground service for the ongoing signed-in notification. Every start request, whatever its
 * action, first promotes the service with a newly built notification under one fixed id, so
 * repeated starts replace that one notification. The sign-out action then removes it and stops the
 * service. On Android O and later each build also registers the channel; registering an existing
 * channel id does not add a second channel.
 */
package org.belrito.iris.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.IrisUtils;

/**
 * The ongoing "signed in" notification. Actions: "notification_signin" shows it,
 * "notification_signin_call_from" shows it with the outgoing call option, "notification_signout"
 * removes it and stops the service.
 */
public class ForegroundNotificationService extends Service {

    static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "signed_in";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts a START_STICKY service. The action is then
        // null and the plain notification without the call option is shown.
        String action = intent != null ? intent.getAction() : null;
        // A service started with startForegroundService must call startForeground, also to stop.
        startForeground(NOTIFICATION_ID, buildNotification("notification_signin_call_from".equals(action)));
        if ("notification_signout".equals(action)) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to recreate the service after its process is killed, which
        // leads to the null intent handled above.
        return START_STICKY;
    }

    private Notification buildNotification(boolean withCallOption) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Low importance lets the ongoing notification show without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification_channel_signed_in), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_signed_in)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_signed_in))
                .setOngoing(true);
        String option = withCallOption ? IrisUtils.getOutgoingCallOptionLabel() : null;
        // isEmpty covers the null used when the option was not asked for and also an empty label,
        // so the sub-text appears only for a non-empty label.
        if (!TextUtils.isEmpty(option)) {
            builder.setSubText(getString(R.string.notification_call_from, option));
        }
        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

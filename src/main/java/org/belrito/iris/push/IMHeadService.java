/*
 * A started service that cannot be bound. Each start request logs and calls ApiService.refreshAll
 * from onStartCommand, which Android runs on the main thread.
 */
package org.belrito.iris.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belrito.android.logging.Logger;

import org.belrito.iris.http.ApiService;

/**
 * Keeps instant messages coming while the app is in the background: each start fetches the new
 * messages. The main screen stops it when it comes to the front.
 */
public class IMHeadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("IMHeadService", "Fetching messages in the background");
        ApiService.getInstance().refreshAll();
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

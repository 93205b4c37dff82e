/*
 * Keeps one process-wide controller that listens to the call device and drives the call bar of the
 * attached host screen. attach and detach swap a weak host reference as screens come and go, call
 * changes are moved onto the main looper, and while a call is up a self-reposting tick writes the
 * progress text once a second.
 */
package org.belrito.iris.callbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallDevice;
import com.verizon.business.digital.mobile.connect.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Drives the in-call bar of the resumed screen: shows or hides it when the call starts or ends,
 * and writes the call's progress ("Calling…", then the elapsed time each second).
 */
public class CallBarController implements CallDevice.Listener {
    private static CallBarController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak so a closed screen can still be collected; it is empty until attach, so ticks do
     * nothing before then.
     */
    private WeakReference<Activity> hostRef = new WeakReference<>(null);
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showProgress();
        }
    };

    public static synchronized CallBarController getInstance() {
        if (instance == null) {
            instance = new CallBarController();
            CallDevice.getInstance().addListener(instance);
        }
        return instance;
    }

    public boolean isCallActive() {
        return CallDevice.getInstance().isInCall();
    }

    /** Starts the bar over, e.g. after the screen's layout was rebuilt. */
    public void resetState() {
        // Removing before posting keeps a single tick chain; two chains would write the text twice
        // a second.
        handler.removeCallbacks(tick);
        if (isCallActive()) {
            handler.post(tick);
        }
    }

    /** The resumed screen that shows the bar (an ActivityHost). */
    public void attach(Activity activity) {
        if (!(activity instanceof ActivityHost)) {
            return;
        }
        hostRef = new WeakReference<>(activity);
        ((ActivityHost) activity).updateCallBar();
        resetState();
    }

    public void detach(Activity activity) {
        // Only the attached screen can clear itself, so a late detach from an older screen keeps
        // the newer host.
        if (hostRef.get() == activity) {
            hostRef = new WeakReference<>(null);
            handler.removeCallbacks(tick);
        }
    }

    @Override
    public void onCallStateChanged(Call call) {
        handler.post(() -> {
            Activity host = hostRef.get();
            if (host != null) {
                ((ActivityHost) host).updateCallBar();
            }
            resetState();
        });
    }

    private void showProgress() {
        Activity host = hostRef.get();
        Call call = CallDevice.getInstance().getCurrentCall();
        // Without a host or a call the tick does not repost, which ends the chain until resetState
        // starts it again.
        if (host == null || call == null) {
            return;
        }
        ((ActivityHost) host).setCallProgressText(progressText(host, call, System.currentTimeMillis()));
        handler.postDelayed(tick, 1000);
    }

    static String progressText(Activity context, Call call, long now) {
        switch (call.getState()) {
            case Call.STATE_RINGING:
                return context.getString(R.string.call_state_incoming);
            case Call.STATE_DIALING:
                return context.getString(R.string.call_state_dialing);
            case Call.STATE_CONNECTED:
                // Example: connected 125,000 ms ago gives 125 s, shown as "2:05"; hours are not
                // split out, so 3,725 s shows "62:05".
                long seconds = (now - call.getConnectedAt()) / 1000;
                return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
            default:
                return "";
        }
    }
}

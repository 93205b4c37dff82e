/*
 * Ends a call that outlives a configurable limit: each call change reschedules one main-looper
 * deadline, measured from the current call's creation time.
 */
package org.belrito.iris.calls;

import android.os.Handler;
import android.os.Looper;

import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallDevice;

import org.belrito.iris.call.CallController;

/**
 * The current call as the home screen sees it. A call still up after the session timeout is
 * ended, so a line left open by mistake does not run on for ever.
 */
public class CallSession implements CallDevice.Listener {
    private static CallSession instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long timeoutMs;
    private Call timedCall;
    /**
     * The still-current check stops an old deadline from hanging up a later call.
     */
    private final Runnable endOnTimeout = () -> {
        if (timedCall != null && timedCall == CallDevice.getInstance().getCurrentCall()) {
            CallDevice.getInstance().hangUp();
        }
    };

    public static synchronized CallSession getInstance() {
        if (instance == null) {
            instance = new CallSession();
            CallDevice.getInstance().addListener(instance);
        }
        return instance;
    }

    public boolean isCallActive() {
        return CallDevice.getInstance().isInCall();
    }

    public void endCall() {
        CallDevice.getInstance().hangUp();
    }

    /** The longest a call may stay up, in ms (0: no limit). */
    public void setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        handler.post(() -> {
            // Forgetting the timed call makes schedule recompute even for the same call, so the
            // new limit applies to it.
            timedCall = null;
            schedule(CallDevice.getInstance().getCurrentCall());
        });
    }

    /** Whether calls go out over VoIP (the drawer's VoIP row). */
    public boolean isVoipEnabled() {
        return CallController.getInstance().isVoipEnabled();
    }

    @Override
    public void onCallStateChanged(Call call) {
        handler.post(() -> schedule(CallDevice.getInstance().getCurrentCall()));
    }

    private void schedule(Call current) {
        // A repeat change for the call that is already timed keeps its deadline instead of
        // restarting it.
        if (current == timedCall && current != null) {
            return;
        }
        handler.removeCallbacks(endOnTimeout);
        timedCall = current;
        if (current != null && timeoutMs > 0) {
            // Example: a 3,600,000 ms limit and a call created 600,000 ms ago leave 3,000,000 ms;
            // an older call gets 0 and is ended at once.
            long left = timeoutMs - (System.currentTimeMillis() - current.getCreatedAt());
            handler.postDelayed(endOnTimeout, Math.max(0, left));
        }
    }
}

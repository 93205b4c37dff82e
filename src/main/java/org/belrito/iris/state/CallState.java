/*
 * Shared holder of at most one pending call. The field is volatile so a call parked on one thread
 * is seen on another. isIncomingCall reads it once into a local, so its three checks look at the
 * same call even if the field is replaced meanwhile.
 */
package org.belrito.iris.state;

import com.belrito.android.common.calls.Call;

/**
 * The call waiting for the screen: an incoming call that rang while the screen could not show
 * it. The call controller parks it here; the screen shows it on resume, and a new outgoing call
 * clears it.
 */
public class CallState {
    private static final CallState INSTANCE = new CallState();

    private volatile Call pendingCall;

    public static CallState getInstance() {
        return INSTANCE;
    }

    public void setPendingCall(Call call) {
        pendingCall = call;
    }

    public Call getPendingCall() {
        return pendingCall;
    }

    public boolean isIncomingCall() {
        Call call = pendingCall;
        return call != null && call.isIncoming() && call.isActive();
    }
}

// Small stand-in for the maker's phone-call engine (com.belrito.android.common.calls). Not a SIP
// stack: it records every number dialled and reports the state of the one current call to its
// listeners, and the line's voicemail (message-waiting) counts. State changes come from the app
// (end) or from the line (answered, remote hang-up, incoming ring, voicemail counts), which a
// real engine would get from the network.
package com.belrito.android.common.calls;

import com.belrito.android.xsilibrary.model.XsiUser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallDevice {

    public interface Listener {
        void onCallStateChanged(Call call);
    }

    private static final CallDevice INSTANCE = new CallDevice();

    private final List<Call> dialled = new ArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private Call currentCall;
    private int voicemailCount;
    private int newVoicemailCount;

    public static CallDevice getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Places an outgoing call; the device has one line, so a current call is ended first. */
    public Call dial(String number, int callType) {
        Call call = new Call(number, callType, false);
        synchronized (this) {
            dialled.add(call);
        }
        replaceCurrent(call);
        return call;
    }

    /** The line reports a call ringing in. */
    public Call ring(String number) {
        Call call = new Call(number, 1, true);
        replaceCurrent(call);
        return call;
    }

    /** The far end answered (outgoing) or the user answered (incoming). */
    public void answer(Call call) {
        if (call != null && call.isActive()) {
            call.setState(Call.STATE_CONNECTED);
            notifyListeners(call);
        }
    }

    public void hangUp() {
        Call call;
        synchronized (this) {
            call = currentCall;
            currentCall = null;
        }
        if (call != null) {
            call.setState(Call.STATE_ENDED);
            notifyListeners(call);
        }
    }

    /** Hands the current call over to number: it goes on there, and ends on this line. */
    public void transfer(String number) {
        Call call = getCurrentCall();
        if (call != null) {
            call.setTransferredTo(number);
            hangUp();
        }
    }

    /** Brings number into the current call as one more party. */
    public void addToConference(String number) {
        Call call = getCurrentCall();
        if (call != null) {
            XsiUser party = new XsiUser();
            party.setNumber(number);
            party.setDisplayName(number);
            call.getRemoteContactInfosList().add(party);
            notifyListeners(call);
        }
    }

    public synchronized Call getCurrentCall() {
        return currentCall;
    }

    public boolean isInCall() {
        return getCurrentCall() != null;
    }

    /** Every call dialled since start, oldest first. */
    public synchronized List<Call> getDialledCalls() {
        return new ArrayList<>(dialled);
    }

    /** The line's message-waiting report: voicemails kept, and those not yet heard. */
    public synchronized void setVoicemailCounts(int total, int unheard) {
        voicemailCount = total;
        newVoicemailCount = unheard;
    }

    public synchronized int getVoicemailCount() {
        return voicemailCount;
    }

    public synchronized int getNewVoicemailCount() {
        return newVoicemailCount;
    }

    private void replaceCurrent(Call call) {
        hangUp();
        synchronized (this) {
            currentCall = call;
        }
        notifyListeners(call);
    }

    private void notifyListeners(Call call) {
        for (Listener listener : listeners) {
            listener.onCallStateChanged(call);
        }
    }
}

// Small stand-in for the maker's common library interface com.belrito.android.common.activity.ActivityHost:
// the calls the library's call module makes on the activity that hosts it.
package com.belrito.android.common.activity;

import com.belrito.android.common.calls.Call;

public interface ActivityHost {

    /** A call was requested (from history when fromHistory); the host makes room for its screen. */
    void onCallRequested(Call call, boolean fromHistory);

    void showXsiCall();

    void showDialpadTab();

    void showCallParticipants(Call call);

    void openVoicemailOrDialpad();

    void showCallLogTab();

    /** The call is over; the host refreshes what a call changes (presence, call log). */
    void onCallEnded();

    /** The in-call bar follows the call (shown while one is up). */
    void updateCallBar();

    /** The call's progress text in the in-call bar. */
    void setCallProgressText(String text);

    /** The call screen's "add call", "transfer" and "conference": the number entry for each. */
    void requestNewSipCall();

    void requestSipTransfer();

    void requestSipConference();

    /** A call started or ended: the dial-pad row and the call history follow. */
    void scheduleDialpadRefresh();
}

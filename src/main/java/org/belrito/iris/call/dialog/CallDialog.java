/*
 * A DialogFragment that draws the device's current call, reading it fresh from CallDevice each
 * time instead of keeping it. Its buttons act on the device directly (hang up, answer the current
 * call), go through CallController (minimize) or go to the hosting activity, which has to
 * implement ActivityHost. refresh runs once the view exists and again whenever CallController
 * handles a call state change, and it does nothing while there is no view.
 */
package org.belrito.iris.call.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallDevice;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.call.CallController;

/**
 * The call screen of the current call: who, its state, answer / end / minimize, and the host's
 * add-call, transfer, conference and participants screens.
 */
public class CallDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_dialog, container, false);
        view.findViewById(R.id.call_dialog_end).setOnClickListener(v -> CallDevice.getInstance().hangUp());
        view.findViewById(R.id.call_dialog_answer).setOnClickListener(
                v -> CallDevice.getInstance().answer(CallDevice.getInstance().getCurrentCall()));
        view.findViewById(R.id.call_dialog_minimize).setOnClickListener(
                v -> CallController.getInstance().minimizeCallScreen());
        view.findViewById(R.id.call_dialog_add).setOnClickListener(v -> host().requestNewSipCall());
        view.findViewById(R.id.call_dialog_transfer).setOnClickListener(v -> host().requestSipTransfer());
        view.findViewById(R.id.call_dialog_conference).setOnClickListener(v -> host().requestSipConference());
        view.findViewById(R.id.call_dialog_participants).setOnClickListener(
                v -> host().showCallParticipants(CallDevice.getInstance().getCurrentCall()));
        return view;
    }

    private ActivityHost host() {
        // requireActivity throws when the fragment is detached, and the cast throws for a host
        // that is not an ActivityHost; both happen only when a button is clicked.
        return (ActivityHost) requireActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first draw happens here because refresh needs getView, which is non-null only after
        // onCreateView has returned.
        refresh();
    }

    /** Redraws from the device's current call. */
    public void refresh() {
        View view = getView();
        // Refreshes that arrive before the view is created or after it is destroyed are ignored.
        if (view == null) {
            return;
        }
        Call call = CallDevice.getInstance().getCurrentCall();
        TextView name = view.findViewById(R.id.call_dialog_name);
        TextView state = view.findViewById(R.id.call_dialog_state);
        // With no current call the name is empty and the state shows the ended text.
        name.setText(call == null ? "" : call.getNumber());
        state.setText(stateText(call));
        // The answer button appears only while the current call is ringing; dialing, connected and
        // ended states hide it.
        view.findViewById(R.id.call_dialog_answer).setVisibility(
                call != null && call.getState() == Call.STATE_RINGING ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: a ringing call gives call_state_incoming and a dialing one call_state_dialing; any
     * other live state, not only connected, falls through to call_state_connected.
     */
    private int stateText(Call call) {
        if (call == null || call.getState() == Call.STATE_ENDED) {
            return R.string.call_state_ended;
        }
        if (call.getState() == Call.STATE_RINGING) {
            return R.string.call_state_incoming;
        }
        return call.getState() == Call.STATE_DIALING ? R.string.call_state_dialing : R.string.call_state_connected;
    }
}

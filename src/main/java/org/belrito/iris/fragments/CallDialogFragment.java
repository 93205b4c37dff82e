/*
 * Shows a titled number entry whose title and action depend on the "type" argument. On submit it
 * sends a non-empty number to the transfer, conference or dial call and then pops itself off the
 * back stack.
 */
package org.belrito.iris.fragments;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.belrito.android.common.calls.CallDevice;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.managers.CallManager;

import java.util.Collections;
import java.util.List;

/**
 * Number entry for a call started from the call screen: "type" 1 a new call, 2 a transfer,
 * 3 a conference: a new voice call to the number, the current call handed over to it, or the
 * number brought into the current call.
 */
public class CallDialogFragment extends ScreenFragment {
    public static final String TAG = "CallDialogFragment";

    @Override
    protected int getTitleRes() {
        // A missing or unknown type falls back to the new-call title, matching the dial branch in
        // onSubmit.
        switch (args().getInt("type", 1)) {
            case 2:
                return R.string.title_transfer_call;
            case 3:
                return R.string.title_conference_call;
            default:
                return R.string.title_new_call;
        }
    }

    @Override
    protected int getInputHint() {
        return R.string.hint_phone_number;
    }

    @Override
    protected int getActionText() {
        return R.string.action_call;
    }

    @Override
    protected List<String> loadRows() {
        return Collections.emptyList();
    }

    @Override
    protected void onSubmit(String number) {
        // An empty number is ignored, and the screen stays open.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // Read again from the same argument, with the same default of 1 as getTitleRes, so the
        // title and the action always agree.
        int type = args().getInt("type", 1);
        if (type == 2) {
            CallDevice.getInstance().transfer(number);
        } else if (type == 3) {
            CallDevice.getInstance().addToConference(number);
        } else {
            CallManager.getInstance().dial(requireContext(), number, 1);
        }
        // The screen closes whichever of the three actions ran.
        handleBack();
    }

    /** Back closes this screen, returning to the call. */
    public void handleBack() {
        // Pops everything down to and including the back-stack entry named TAG, so any screens
        // above it close too. Nothing is popped unless the screen was added under that name.
        getParentFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}

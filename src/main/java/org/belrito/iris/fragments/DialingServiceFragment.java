/*
 * Lists the ways to place outgoing calls and marks the current one; a tap stores the tapped
 * position as the new option and redraws. The row position is therefore the option number: 0
 * call-through, 1 call-back, 2 this phone, and 3 VoIP, a row shown only while VoIP options are
 * enabled.
 */
package org.belrito.iris.fragments;

import com.belrito.android.common.calls.CallSettings;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.IrisUtils;

import java.util.ArrayList;
import java.util.List;

/** Chooses how outgoing calls are placed: call-through, call-back, this phone or VoIP (3). */
public class DialingServiceFragment extends ScreenFragment {
    public static final String TAG = "DialingServiceFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_dialing_service;
    }

    @Override
    protected List<String> loadRows() {
        List<String> rows = new ArrayList<>();
        rows.add(getString(R.string.call_through));
        rows.add(getString(R.string.call_back));
        rows.add(getString(R.string.this_phone));
        if (IrisUtils.isVoipOptionsEnabled()) {
            rows.add(IrisUtils.getVoipLabel());
        }
        // marked receives the stored option, which is the index of its row in this list.
        return marked(rows, CallSettings.getInstance().getOutgoingCallOption());
    }

    @Override
    protected void onRowClick(int position) {
        IrisUtils.setOutgoingCallOption(position);
        refresh();
    }
}

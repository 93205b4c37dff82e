/*
 * Shows call settings rows for the dialing service, call forwarding and the branded Anywhere
 * entry. Each tap opens the matching screen through the home activity. Row positions are fixed, so
 * loadRows and onRowClick must keep the same order.
 */
package org.belrito.iris.fragments;

import android.text.TextUtils;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.DynamicBrandingUtils;
import org.belrito.iris.util.IrisUtils;

import java.util.ArrayList;
import java.util.List;

/** Call settings: dialing service, call forwarding and Anywhere locations; rows open them. */
public class CallSettingsFragment extends ScreenFragment {
    public static final String TAG = "CallSettingsFragment";

    /** The forwarding that the call settings open (the same as drawer section 1013). */
    static final int CALL_FORWARD_ALWAYS = 201;

    @Override
    protected int getTitleRes() {
        return R.string.title_call_settings;
    }

    @Override
    protected List<String> loadRows() {
        List<String> rows = new ArrayList<>();
        String option = IrisUtils.getOutgoingCallOptionLabel();
        // With no outgoing-call option label, the row shows only the title; otherwise it shows the
        // title and the label together as a title-and-value row.
        rows.add(TextUtils.isEmpty(option) ? getString(R.string.title_dialing_service)
                : getString(R.string.row_value, getString(R.string.title_dialing_service), option));
        rows.add(getString(R.string.title_call_forward));
        // Uses the branded form of the Anywhere name.
        rows.add(DynamicBrandingUtils.getBrandedString(getContext(), R.string.broadworks_anywhere));
        return rows;
    }

    @Override
    protected void onRowClick(int position) {
        if (position == 0) {
            home().openDialingServiceScreen(getParentFragmentManager());
        } else if (position == 1) {
            // Always opens the CALL_FORWARD_ALWAYS forwarding; there is no row for any other
            // forwarding id.
            home().launchCallForwardSettings(CALL_FORWARD_ALWAYS, getParentFragmentManager());
        } else {
            // Every position other than 0 and 1 lands here, which in practice is the Anywhere row
            // at 2.
            home().openAnywhereScreen(getParentFragmentManager());
        }
    }
}

/*
 * Shows one call forwarding setting chosen by the "call_fwd_id" argument. It shows the forwarding
 * number and links to the ring count screen. A typed number, including an empty one, is sent as a
 * one-field change to saveCallSettings.
 */
package org.belrito.iris.fragments;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.AppPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * One call forwarding ("call_fwd_id"): the number calls go to (empty turns it off) and the
 * number of rings before forwarding.
 */
public class CallForwardFragment extends ScreenFragment {
    public static final String TAG = "CallForwardFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_call_forward;
    }

    @Override
    protected int getInputHint() {
        return R.string.hint_phone_number;
    }

    /**
     * For example, id 201 gives "call_fwd_201". If the argument is missing, getInt gives 0 and the
     * key becomes "call_fwd_0".
     */
    protected String key() {
        return "call_fwd_" + args().getInt("call_fwd_id");
    }

    @Override
    protected List<String> loadRows() {
        // Both null and empty mean forwarding is off.
        String number = AppPreferences.getString(key(), null);
        return Arrays.asList(TextUtils.isEmpty(number) ? getString(R.string.forwarding_off) : getString(R.string.forwarding_to, number),
                getString(R.string.title_call_forward_ring));
    }

    @Override
    protected void onSubmit(String number) {
        // Sends an empty submission too, which stores an empty number and so turns forwarding off.
        JsonObject change = new JsonObject();
        change.addProperty(key(), number);
        saveCallSettings(change);
    }

    @Override
    protected void onRowClick(int position) {
        // Only the ring count row acts; tapping the number row does nothing, because the number is
        // changed through the input.
        if (position == 1) {
            home().launchCallForwardRing(args().getInt("call_fwd_id"), getParentFragmentManager());
        }
    }
}

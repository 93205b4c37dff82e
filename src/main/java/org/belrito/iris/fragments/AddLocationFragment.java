/*
 * Collects one phone number and appends it to the Anywhere location list that AnywhereFragment
 * stores in preferences, then goes back. The input starts out holding the number passed in the
 * arguments.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.AppPreferences;

import java.util.Collections;
import java.util.List;

/** Adds an Anywhere location; the number comes in "telephonenumber" and can be edited. */
public class AddLocationFragment extends ScreenFragment {
    public static final String TAG = "AddLocationFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_add_location;
    }

    @Override
    protected int getInputHint() {
        return R.string.hint_phone_number;
    }

    @Override
    protected List<String> loadRows() {
        return Collections.emptyList();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Prefills only on first creation, so text the user has edited survives a configuration
        // change instead of being reset to the argument.
        if (savedInstanceState == null) {
            input.setText(args().getString("telephonenumber"));
        }
    }

    @Override
    protected void onSubmit(String number) {
        // An empty entry is ignored, and the screen stays open.
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // locations() returns a new, mutable list, so adding to it is allowed. Nothing is written
        // until the list is saved as a whole below.
        List<String> locations = AnywhereFragment.locations();
        // A duplicate is not added again, but the screen still closes as though it had been.
        if (!locations.contains(number)) {
            locations.add(number);
            AppPreferences.putString(AnywhereFragment.KEY_LOCATIONS, TextUtils.join("\n", locations));
        }
        getParentFragmentManager().popBackStack();
    }
}

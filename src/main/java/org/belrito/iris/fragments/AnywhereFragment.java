/*
 * Lists the Anywhere phone numbers, which are stored as a single newline-joined preference string
 * that AddLocationFragment also reads and writes. A typed number goes to the Add location screen,
 * and tapping any row opens the Anywhere settings.
 */
package org.belrito.iris.fragments;

import android.text.TextUtils;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Anywhere: the phones that also ring for the user's calls; a typed number opens Add location. */
public class AnywhereFragment extends ScreenFragment {
    public static final String TAG = "AnywhereFragment";

    /**
     * Holds all numbers in one string, separated by "\n".
     */
    static final String KEY_LOCATIONS = "anywhere_locations";

    @Override
    protected int getTitleRes() {
        return R.string.title_anywhere;
    }

    @Override
    protected int getInputHint() {
        return R.string.hint_phone_number;
    }

    @Override
    protected int getActionText() {
        return R.string.action_add;
    }

    static List<String> locations() {
        String stored = AppPreferences.getString(KEY_LOCATIONS, "");
        // Returns an empty list when nothing is stored. Splitting an empty string would instead
        // give one empty entry. The result is always a new ArrayList that the caller can change.
        return TextUtils.isEmpty(stored) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(stored.split("\n")));
    }

    @Override
    protected List<String> loadRows() {
        return locations();
    }

    @Override
    protected void onSubmit(String number) {
        // The typed number becomes the Add location screen's starting text; nothing is saved here.
        home().launchAddLocation(number, getParentFragmentManager());
    }

    @Override
    protected void onRowClick(int position) {
        // The position is ignored, so every row opens the same settings screen.
        home().openAnywhereSettings();
    }
}

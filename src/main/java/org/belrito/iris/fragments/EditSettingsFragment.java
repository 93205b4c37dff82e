/*
 * Shows the string stored under the "key" argument as the only row, or no row when nothing is
 * stored, and writes submitted text back under that key. After saving, onSubmit pops the back
 * stack, returning to the previous screen.
 */
package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.AppPreferences;

import java.util.Collections;
import java.util.List;

/** Edits one stored setting: "key" names it; the input saves the new value and closes. */
public class EditSettingsFragment extends ScreenFragment {

    @Override
    protected int getTitleRes() {
        return R.string.title_edit_settings;
    }

    @Override
    protected int getInputHint() {
        return R.string.hint_value;
    }

    @Override
    protected List<String> loadRows() {
        // The null default tells an unset key apart from an empty value; an empty stored value
        // still shows as one empty row.
        String value = AppPreferences.getString(args().getString("key"), null);
        return value == null ? Collections.emptyList() : Collections.singletonList(value);
    }

    @Override
    protected void onSubmit(String text) {
        AppPreferences.putString(args().getString("key"), text);
        getParentFragmentManager().popBackStack();
    }
}

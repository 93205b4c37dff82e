/*
 * Lists the user's own phone number and the Anywhere number as caller-number choices. It marks the
 * stored choice, or the first row when none matches, and a tap saves that row's number.
 */
package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;
import org.belrito.iris.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/** Chooses which of the user's numbers outgoing calls show: this phone's or the Anywhere one. */
public class CallFromFragment extends ScreenFragment {

    static final String KEY_CALL_FROM = "call_from_number";

    /**
     * Rebuilt in every loadRows so that onRowClick can turn a row position back into the number
     * shown there.
     */
    private final List<String> numbers = new ArrayList<>();

    @Override
    protected int getTitleRes() {
        return R.string.title_call_from;
    }

    @Override
    protected List<String> loadRows() {
        numbers.clear();
        UserProfileFragment.add(numbers, NumberUtils.getOwnNumber(null));
        UserProfileFragment.add(numbers, IrisUtils.getBroadWorksAnywherePhone());
        int current = numbers.indexOf(AppPreferences.getString(KEY_CALL_FROM, null));
        // An unset or unrecognised stored number marks the first row.
        return marked(numbers, current == -1 ? 0 : current);
    }

    @Override
    protected void onRowClick(int position) {
        // Stores the number string itself, not the position; refresh then moves the mark.
        AppPreferences.putString(KEY_CALL_FROM, numbers.get(position));
        refresh();
    }
}

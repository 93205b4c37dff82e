/*
 * Lists the personal_assistant_states labels with the stored choice marked. A tap saves the tapped
 * position as the new choice and redraws the list. The choice is kept in AppPreferences as an
 * index into that array.
 */
package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.AppPreferences;

import java.util.Arrays;
import java.util.List;

/** Personal assistant: the away state callers are told about; a tap chooses it. */
public class PersonalAssistantFragment extends ScreenFragment {
    public static final String TAG = "PersonalAssistantFragment";

    /**
     * Read with a default of 0, so the first state is marked until the user picks one.
     */
    static final String KEY_STATE = "personal_assistant_state";

    @Override
    protected int getTitleRes() {
        return R.string.title_personal_assistant;
    }

    @Override
    protected List<String> loadRows() {
        return marked(Arrays.asList(getResources().getStringArray(R.array.personal_assistant_states)),
                AppPreferences.getInt(KEY_STATE, 0));
    }

    @Override
    protected void onRowClick(int position) {
        AppPreferences.putInt(KEY_STATE, position);
        refresh();
    }
}

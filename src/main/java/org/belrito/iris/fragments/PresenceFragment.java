package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The user's own presence: a tap chooses the state; during a call a line says so. */
public class PresenceFragment extends ScreenFragment {

    static final String KEY_STATE = "self_presence_state";

    private boolean inCall;

    @Override
    protected int getTitleRes() {
        return R.string.title_presence;
    }

    @Override
    protected List<String> loadRows() {
        List<String> rows = new ArrayList<>(marked(Arrays.asList(getResources().getStringArray(R.array.presence_states)),
                AppPreferences.getInt(KEY_STATE, 0)));
        if (inCall) {
            rows.add(getString(R.string.presence_on_call));
        }
        return rows;
    }

    @Override
    protected void onRowClick(int position) {
        if (position < getResources().getStringArray(R.array.presence_states).length) {
            AppPreferences.putInt(KEY_STATE, position);
            refresh();
        }
    }

    public void onCallStateChanged(boolean inCall) {
        this.inCall = inCall;
        refresh();
    }
}

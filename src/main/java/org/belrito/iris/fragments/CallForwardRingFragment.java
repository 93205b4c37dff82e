/*
 * Lists ring counts from MIN_RINGS to MAX_RINGS for one forwarding, marks the stored count, and
 * saves the tapped count through saveCallSettings.
 */
package org.belrito.iris.fragments;

import com.google.gson.JsonObject;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/** Number of rings before a call forwarding ("call_fwd_id") takes the call. */
public class CallForwardRingFragment extends ScreenFragment {
    public static final String TAG = "CallForwardRingFragment";

    /**
     * The range 2 to 6 gives five rows; 3 is used while nothing is stored.
     */
    static final int MIN_RINGS = 2, MAX_RINGS = 6, DEFAULT_RINGS = 3;

    @Override
    protected int getTitleRes() {
        return R.string.title_call_forward_ring;
    }

    private String key() {
        return "call_fwd_rings_" + args().getInt("call_fwd_id");
    }

    @Override
    protected List<String> loadRows() {
        List<String> rows = new ArrayList<>();
        for (int rings = MIN_RINGS; rings <= MAX_RINGS; rings++) {
            rows.add(getString(R.string.rings_count, rings));
        }
        // The row index is the count minus MIN_RINGS, so the default of 3 marks row 1. A stored
        // count outside 2 to 6 gives an index outside the rows.
        return marked(rows, AppPreferences.getInt(key(), DEFAULT_RINGS) - MIN_RINGS);
    }

    @Override
    protected void onRowClick(int position) {
        JsonObject change = new JsonObject();
        // The reverse mapping, for example position 0 becomes 2 rings and position 4 becomes 6.
        change.addProperty(key(), MIN_RINGS + position);
        saveCallSettings(change);
    }
}

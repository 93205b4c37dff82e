/*
 * Turns the "participantlist" argument into one display-name row per participant each time the
 * rows are loaded. handleBack leaves the screen by popping the back stack to the entry named by
 * TAG.
 */
package org.belrito.iris.fragments;

import androidx.fragment.app.FragmentManager;

import com.belrito.android.xsilibrary.model.XsiUser;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.IrisUtils;

import java.util.ArrayList;
import java.util.List;

/** The people in the current conference call ("participantlist", a Vector of XsiUser). */
public class ConferenceParticipantsFragment extends ScreenFragment {
    public static final String TAG = "ConferenceParticipantsFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_conference_participants;
    }

    @Override
    protected List<String> loadRows() {
        List<String> rows = new ArrayList<>();
        // Any List is accepted, and each element is cast to XsiUser; without the argument the
        // screen has no rows.
        List<?> participants = (List<?>) args().getSerializable("participantlist");
        if (participants != null) {
            for (Object participant : participants) {
                rows.add(IrisUtils.getDisplayNameOrUnknown((XsiUser) participant));
            }
        }
        return rows;
    }

    /** Back closes this screen, returning to the call. */
    public void handleBack() {
        // The inclusive flag removes the entry named TAG and everything above it; if no entry has
        // that name, nothing is popped.
        getParentFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}

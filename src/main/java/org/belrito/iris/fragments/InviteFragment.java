/*
 * Builds its rows from RoomManager's room invitation and guest join link, both passed through
 * UserProfileFragment.add. A tap sends the tapped row's text through a system share chooser.
 * MeetingFragment reuses these rows and changes only the title and the tap.
 */
package org.belrito.iris.fragments;

import android.content.Intent;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.managers.RoomManager;

import java.util.ArrayList;
import java.util.List;

/** Invite others to the user's room: the invitation and the guest link; a tap shares it. */
public class InviteFragment extends ScreenFragment {
    public static final String TAG = "InviteFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_invite;
    }

    @Override
    protected List<String> loadRows() {
        List<String> rows = new ArrayList<>();
        UserProfileFragment.add(rows, RoomManager.getInstance().getRoomInvitation());
        UserProfileFragment.add(rows, RoomManager.getInstance().getGuestJoinLink());
        return rows;
    }

    @Override
    protected void onRowClick(int position) {
        // The text is read back from the adapter, so whatever loadRows produced is what gets
        // shared, as plain text.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, rows.getItem(position));
        startActivity(Intent.createChooser(send, getString(R.string.title_invite)));
    }
}

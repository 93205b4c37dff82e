/*
 * Reuses InviteFragment's rows under its own title, but a tap puts the row's text on the clipboard
 * through IrisUtils.copyToClipboard instead of sharing it.
 */
package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.IrisUtils;

/**
 * The user's meeting room: its invitation and guest link; a tap copies the row (the home
 * screen's clipboard listener confirms the copy).
 */
public class MeetingFragment extends InviteFragment {
    public static final String TAG = "MeetingFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_meeting;
    }

    @Override
    protected void onRowClick(int position) {
        IrisUtils.copyToClipboard(requireContext(), rows.getItem(position));
    }
}

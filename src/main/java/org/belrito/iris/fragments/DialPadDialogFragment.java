/*
 * Shows the dial pad as a dialog: the dialog's frame layout receives a DialPadFragment in
 * content_frame through the child fragment manager, tagged with DialPadFragment.TAG.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.verizon.business.digital.mobile.connect.R;

/** The dial pad as a dialog over the call screen. */
public class DialPadDialogFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_frame, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // After recreation the child manager restores the existing pad; replacing it here would
        // throw that restored fragment away.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new DialPadFragment(), DialPadFragment.TAG).commit();
        }
    }
}

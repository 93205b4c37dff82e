/*
 * Makes a DialogFragment take up the whole window each time it starts.
 */
package org.belrito.iris.fragments;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * A content dialog (HomeScreenActivity.dismissAllDialogs closes every one): shown as a dialog,
 * it fills the window so the screens it hosts have room.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, and the
        // window can be null too; either case leaves the layout alone.
        if (dialog != null && dialog.getWindow() != null) {
            // Set after super.onStart has shown the dialog, so the dialog's default sizing does
            // not override it.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}

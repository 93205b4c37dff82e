/*
 * Edits a value the same way EditSettingsFragment does, under a different title, reading and
 * writing the preference named by "key".
 */
package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

/** Edits one of the user's details ("key" names it), stored like a setting. */
public class EditDetailsFragment extends EditSettingsFragment {

    @Override
    protected int getTitleRes() {
        return R.string.title_edit_details;
    }
}

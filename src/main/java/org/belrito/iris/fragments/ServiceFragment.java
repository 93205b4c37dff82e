/*
 * The same screen as PresenceFragment, showing the own presence and the in-call row, under the
 * service title.
 */
package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

/** The availability screen of the drawer: the user's presence states. */
public class ServiceFragment extends PresenceFragment {
    public static final String TAG = "ServiceFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_service;
    }
}

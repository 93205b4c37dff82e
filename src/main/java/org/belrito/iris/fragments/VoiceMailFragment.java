/*
 * Reuses the phone-number entry screen and only changes its title.
 */
package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

/**
 * Auto-configuration of the number the calling service (and its voicemail) uses, shown after
 * login ("onLogin"); the same number entry as PhoneNumberFragment.
 */
public class VoiceMailFragment extends PhoneNumberFragment {

    @Override
    protected int getTitleRes() {
        // A missing "onLogin" counts as false, giving the ordinary setup title.
        return args().getBoolean("onLogin", false) ? R.string.title_voicemail_setup_login : R.string.title_voicemail_setup;
    }
}

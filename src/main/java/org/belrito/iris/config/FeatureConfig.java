/*
 * Eager singleton that answers whether voicemail features apply, combining the build's flags and
 * resources with the account's VoiceSettings.
 */
package org.belrito.iris.config;

import android.text.TextUtils;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.util.FeatureFlags;
import org.belrito.iris.util.IrisUtils;
import org.belrito.iris.voice.VoiceSettings;

/** The voicemail features of this build and account. */
public class FeatureConfig {
    private static final FeatureConfig INSTANCE = new FeatureConfig();

    public static FeatureConfig getInstance() {
        return INSTANCE;
    }

    /** Voicemail messages listed in the app (the account has visual voicemail). */
    public boolean isVisualVoicemailEnabled() {
        // Both must hold: the build-level voicemail flag and the account's voicemail support.
        return FeatureFlags.getInstance().isVoicemailFeature() && VoiceSettings.getInstance().hasVoicemailSupport();
    }

    /** Voicemail reached by dialling its number: allowed by the build and a number is known. */
    public static boolean isVoicemailCallEnabled() {
        // A true callvoicemaildisabled resource turns this off whatever the number is; a null or
        // empty number turns it off too.
        return !IrisUtils.getContext().getResources().getBoolean(R.bool.callvoicemaildisabled)
                && !TextUtils.isEmpty(getInstance().getVoicemailNumber());
    }

    public String getVoicemailNumber() {
        return VoiceSettings.getInstance().getVoicemailNumber();
    }
}

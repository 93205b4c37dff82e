/*
 * Answers voice capability questions from one shared instance: native calling from the package
 * manager's telephony feature, and the soft-phone flag, the visual voicemail flag and the
 * voicemail number from stored preferences.
 */
package org.belrito.iris.voice;

import android.content.pm.PackageManager;

import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;

/**
 * Voice settings of this device and user: native calling needs a phone radio; soft-phone and
 * voicemail settings come from the preference store, where the call-settings sync writes them.
 */
public class VoiceSettings {

    private static final VoiceSettings instance = new VoiceSettings();

    public static VoiceSettings getInstance() {
        return instance;
    }

    public boolean isDirectCallingSupported() {
        // This checks the hardware, not the user's choice: a device without a phone radio reports
        // false.
        return IrisUtils.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public boolean isSoftPhoneAllowed() {
        // Both flags default to false, so the features are off until a value has been stored.
        return AppPreferences.getPref("softphone_allowed", false);
    }

    public boolean hasVoicemailSupport() {
        return AppPreferences.getPref("visual_voicemail", false);
    }

    public String getVoicemailNumber() {
        // Returns null until a voicemail number has been stored.
        return AppPreferences.getPref("voicemail_number", (String) null);
    }
}

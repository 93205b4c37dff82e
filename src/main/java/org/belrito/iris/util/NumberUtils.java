/*
 * Finds the user's own number by falling back through three sources in turn: the live call
 * settings, the preference saved at the last sync, and then the caller's default.
 */
package org.belrito.iris.util;

import android.text.TextUtils;

import com.belrito.android.common.calls.CallSettings;

/** The user's own phone number. */
public class NumberUtils {

    /**
     * The number in the call settings, else the one saved when it was last synced
     * ("own_phone_number"), else defaultNumber.
     */
    public static String getOwnNumber(String defaultNumber) {
        String number = CallSettings.getInstance().getOwnPhoneNumber();
        // An empty string counts as missing, so an unset call setting falls through to the
        // preference.
        if (TextUtils.isEmpty(number)) {
            number = AppPreferences.getPref("own_phone_number", (String) null);
        }
        // The same check applies to the preference: null or empty returns defaultNumber, which may
        // itself be null.
        return TextUtils.isEmpty(number) ? defaultNumber : number;
    }
}

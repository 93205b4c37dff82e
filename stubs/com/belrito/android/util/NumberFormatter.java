// Small stand-in for the maker's phone-number formatter (com.belrito.android.util.NumberFormatter),
// written on libphonenumber: a valid number is formatted for display (national form inside the
// device's region, international form otherwise); any other text is returned unchanged.
package com.belrito.android.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public final class NumberFormatter {

    private NumberFormatter() {
    }

    public static String formatNumber(String number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String region = Locale.getDefault().getCountry();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number, region);
            if (util.isValidNumber(parsed)) {
                boolean home = region.equalsIgnoreCase(util.getRegionCodeForNumber(parsed));
                return util.format(parsed, home ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                        : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }
        } catch (NumberParseException e) {
            // not a phone number: shown as it is
        }
        return number;
    }
}

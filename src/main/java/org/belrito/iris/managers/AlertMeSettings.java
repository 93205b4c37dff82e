/*
 * Reads the "alert me first" preference through a single shared instance.
 */
package org.belrito.iris.managers;

import org.belrito.iris.util.AppPreferences;

/** The user's "alert me first" switch, kept in the preference store. */
public class AlertMeSettings {

    private static final AlertMeSettings instance = new AlertMeSettings();

    public static AlertMeSettings getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        // A switch that was never set counts as off.
        return AppPreferences.getPref("alert_me_first", false);
    }
}

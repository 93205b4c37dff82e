/*
 * Static setters that save the two name display choices as plain strings through AppPreferences,
 * using apply. The values are not checked, so any string is saved as given.
 */
package org.belrito.iris.util;

/** Stores how contact names are shown: the name order and the short-name style. */
public class NameDisplayPrefs {

    /** "first" or "last". */
    public static void setDisplayOrder(String order) {
        AppPreferences.setPref("nameDisplayOrder", order);
    }

    /** "fullname", "firstonly", "lastonly", "firstinit" or "lastinit". */
    public static void setShortNameStyle(String style) {
        AppPreferences.setPref("shortNameStyle", style);
    }
}

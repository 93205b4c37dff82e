/*
 * Redraws the preferences whenever the call state changes, whichever way it changes.
 */
package org.belrito.iris.fragments;

/** Settings: the preferences list, redrawn when a call starts or ends. */
public class SettingsFragment extends PreferencesFragment {

    public void onCallStateChanged(boolean inCall) {
        refresh();
    }
}

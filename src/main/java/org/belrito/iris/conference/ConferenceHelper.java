/*
 * Eagerly created singleton that screens call when the conference participant list opens; its only
 * effect is to ask CallController to minimize the call screen.
 */
package org.belrito.iris.conference;

import org.belrito.iris.call.CallController;

/** Conference calls as seen from the screens. */
public class ConferenceHelper {
    private static final ConferenceHelper INSTANCE = new ConferenceHelper();

    public static ConferenceHelper getInstance() {
        return INSTANCE;
    }

    /** The participant list is about to open over the call: the call screen steps aside. */
    public void onShowParticipants() {
        CallController.getInstance().minimizeCallScreen();
    }
}

// Small stand-in for the Cisco SDK type com.cisco.uc.PresenceManager: only its listener type is used.
package com.cisco.uc;

public class PresenceManager {

    /** Told each presence change. */
    public interface PresenceNotification {
        void onPresenceNotification(Presence presence);
    }
}

/*
 * Turns external presence intents into a change of the user's own shared presence, through one
 * shared instance that holds no state.
 */
package org.belrito.iris.managers;

import android.app.Activity;
import android.content.Intent;

import org.belrito.iris.util.IrisUtils;

/**
 * The user's own presence sharing as set from outside the app's screens (notification and
 * widget actions "action_presence" with boolean extra "presence_enabled").
 */
public class PresenceManager {
    public static final String ACTION_PRESENCE = "action_presence";
    public static final String EXTRA_ENABLED = "presence_enabled";

    private static final PresenceManager INSTANCE = new PresenceManager();

    public static PresenceManager getInstance() {
        return INSTANCE;
    }

    public void handleIntent(Activity activity, Intent intent) {
        // All three checks must pass; an intent without the extra is ignored rather than read as
        // false, so a missing extra never turns presence off.
        if (intent != null && ACTION_PRESENCE.equals(intent.getAction()) && intent.hasExtra(EXTRA_ENABLED)) {
            IrisUtils.setUcaasPresence(intent.getBooleanExtra(EXTRA_ENABLED, false));
        }
    }
}

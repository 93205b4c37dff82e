/*
 * Builds an update-password fragment flagged as expired and hands it to the navigator's fragment
 * navigator under the fragment's TAG.
 */
package org.belrito.iris.util;

import android.os.Bundle;

import org.belrito.iris.activity.ActivityNavigator;
import org.belrito.iris.fragments.UpdatePasswordFragment;

/** Password screens. */
public class PasswordUtils {

    /** Opens the update-password screen for an expired password. */
    public static void launchUpdatePassword(ActivityNavigator navigator) {
        UpdatePasswordFragment fragment = new UpdatePasswordFragment();
        Bundle args = new Bundle();
        // The expired flag is the only argument, and setArguments runs before showFragment, while
        // the fragment is not yet added.
        args.putBoolean(UpdatePasswordFragment.ARG_PASSWORD_EXPIRED, true);
        fragment.setArguments(args);
        navigator.getFragmentNavigator().showFragment(fragment, UpdatePasswordFragment.TAG);
    }
}

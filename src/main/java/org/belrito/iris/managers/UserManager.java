/*
 * Shared singleton that holds no user of its own: each getCurrentUser call reads ContactStore
 * again, so it always returns that store's current value.
 */
package org.belrito.iris.managers;

import com.belrito.android.xsilibrary.model.XsiUser;

/** The signed-in user; the record is ContactStore's current user. */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public XsiUser getCurrentUser() {
        return ContactStore.getInstance().getCurrentUser();
    }
}

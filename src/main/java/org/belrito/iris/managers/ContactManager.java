/*
 * Gives room features the signed-in user's own record by passing straight through to ContactStore,
 * which builds it from the stored contact or the session profile.
 */
package org.belrito.iris.managers;

import com.belrito.android.xsilibrary.model.XsiUser;

/** Contacts as the room features see them; the own contact is ContactStore's current user. */
public class ContactManager {
    private static final ContactManager INSTANCE = new ContactManager();

    public static ContactManager getInstance() {
        return INSTANCE;
    }

    public XsiUser getOwnContactInfo() {
        return ContactStore.getInstance().getCurrentUser();
    }
}

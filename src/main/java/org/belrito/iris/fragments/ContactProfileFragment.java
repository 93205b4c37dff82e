/*
 * Has exactly the behaviour of ContactDetailFragment; it adds only a TAG constant.
 */
package org.belrito.iris.fragments;

/** A contact's profile in the content pane: the same content as the contact detail dialog. */
public class ContactProfileFragment extends ContactDetailFragment {
    public static final String TAG = "ContactProfileFragment";
}

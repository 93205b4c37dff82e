/*
 * Reuses ContactDetailFragment unchanged, except that isNative answers true.
 */
package org.belrito.iris.fragments;

/** One of the device's own contacts ("contactId") in the content pane. */
public class NativeContactFragment extends ContactDetailFragment {
    public static final String TAG = "NativeContactFragment";

    @Override
    protected boolean isNative() {
        return true;
    }
}

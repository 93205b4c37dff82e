/*
 * Gives ContactListFragment only the contacts flagged as favourite; sorting, search filtering and
 * taps come from the base class. The database is read again on every load, so a favourite toggled
 * on the detail screen appears at the next refresh.
 */
package org.belrito.iris.fragments;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.datamodel.db.ContactBean;

import java.util.ArrayList;
import java.util.List;

/** The contacts marked as favourites (marked in the contact's detail screen). */
public class FavoritesFragment extends ContactListFragment {
    public static final String TAG = "FavoritesFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_favorites;
    }

    @Override
    protected List<ContactBean> loadContacts() {
        List<ContactBean> favorites = new ArrayList<>();
        for (ContactBean contact : database(requireContext()).getContacts()) {
            if (contact.isFavorite()) {
                favorites.add(contact);
            }
        }
        return favorites;
    }
}

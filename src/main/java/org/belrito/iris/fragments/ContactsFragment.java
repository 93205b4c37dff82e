/*
 * Lists every contact in the database using ContactListFragment's sorting and name filter. The two
 * search callbacks change only the view: one scrolls back to the first row, the other hides the
 * title while the search field has focus. Narrowing the rows is done by filter.
 */
package org.belrito.iris.fragments;

import android.view.View;
import android.widget.ListView;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.datamodel.db.ContactBean;

import java.util.List;

/** The directory: every stored contact, searchable from the toolbar. */
public class ContactsFragment extends ContactListFragment {
    public static final String TAG = "ContactsFragment";

    @Override
    protected int getTitleRes() {
        return R.string.title_contacts;
    }

    @Override
    protected List<ContactBean> loadContacts() {
        return database(requireContext()).getContacts();
    }

    /** A new query shows its results from the top. */
    public void onQueryChanged(String text) {
        // Both callbacks do nothing when the fragment has no view.
        if (getView() != null) {
            ((ListView) getView().findViewById(R.id.screen_list)).setSelection(0);
        }
    }

    /** While the search field has focus the title is hidden, leaving room for the results. */
    public void onSearchFocusChanged(boolean hasFocus) {
        if (getView() != null) {
            getView().findViewById(R.id.screen_title).setVisibility(hasFocus ? View.GONE : View.VISIBLE);
        }
    }
}

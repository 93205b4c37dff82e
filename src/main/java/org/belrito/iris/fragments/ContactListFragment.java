/*
 * Base for screens that list contacts: a subclass supplies loadContacts, and loadRows sorts those
 * contacts by name and keeps the ones matching query. shown is filled in the same order as the
 * returned names, so a row position indexes shown when a tap opens a contact. filter stores the
 * query and refreshes. database gives the other screens the app-wide IrisDatabase.
 */
package org.belrito.iris.fragments;

import android.content.Context;
import android.os.Bundle;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.IrisDatabase;
import org.belrito.iris.util.IrisUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** A list of contacts by display name, narrowed by a search query; a tap opens the contact. */
abstract class ContactListFragment extends ScreenFragment {

    protected final List<ContactBean> shown = new ArrayList<>();
    /**
     * The empty query matches every name, because any string contains "".
     */
    protected String query = "";

    /** Contacts in the order of their display names, ignoring case. */
    static final Comparator<ContactBean> BY_NAME =
            (a, b) -> IrisUtils.getDbDisplayName(a).compareToIgnoreCase(IrisUtils.getDbDisplayName(b));

    protected abstract List<ContactBean> loadContacts();

    static IrisDatabase database(Context context) {
        return ((IrisApp) context.getApplicationContext()).getDatabase();
    }

    @Override
    protected List<String> loadRows() {
        // Copied so that sorting never reorders the list the subclass returned.
        List<ContactBean> contacts = new ArrayList<>(loadContacts());
        contacts.sort(BY_NAME);
        shown.clear();
        List<String> names = new ArrayList<>();
        for (ContactBean contact : contacts) {
            String name = IrisUtils.getDbDisplayName(contact);
            // Both sides are lowercased in the default locale. Example: the query "an" keeps
            // "Dana" and "ANNE" but drops "Bob".
            if (name.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                shown.add(contact);
                names.add(name);
            }
        }
        return names;
    }

    /** Shows only the contacts whose name contains text (ignoring case). */
    public void filter(String text) {
        // null is treated as the empty query, so every contact is shown again.
        query = text == null ? "" : text;
        refresh();
    }

    @Override
    protected void onRowClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("contactId", shown.get(position).getContactId());
        home().openContactDetails(bundle);
    }
}

/*
 * Builds the rows of one contact: name rows, then its numbers, then a favourite toggle row for
 * stored contacts. loadRows keeps the numbers in numbers and records in firstNumberRow where they
 * start, so onRowClick can map a row position back to a number or to the toggle. A device contact
 * has no ContactBean, so it never gets the toggle row.
 */
package org.belrito.iris.fragments;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.ContactPhone;
import org.belrito.iris.managers.CallManager;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.util.IrisUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact ("contactId"): name, numbers and the favourite mark. A stored contact, or with
 * "nativeContact" one of the device's contacts. A tap on a number calls it; on the mark, toggles it.
 */
public class ContactDetailFragment extends ScreenFragment {

    private final List<String> numbers = new ArrayList<>();
    private ContactBean contact;
    /**
     * Row index of the first number; 0 when no name row comes before the numbers.
     */
    private int firstNumberRow;

    @Override
    protected int getTitleRes() {
        return R.string.title_contact;
    }

    protected boolean isNative() {
        return args().getBoolean("nativeContact", false);
    }

    @Override
    protected List<String> loadRows() {
        List<String> rows = new ArrayList<>();
        numbers.clear();
        contact = null;
        String id = args().getString("contactId");
        if (isNative()) {
            String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            // One cursor row for each phone entry of the given contact id; try-with-resources
            // closes the cursor, and a null cursor yields no rows.
            try (Cursor c = requireContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    columns, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null)) {
                while (c != null && c.moveToNext()) {
                    UserProfileFragment.add(rows, c.getString(0));
                    numbers.add(c.getString(1));
                }
            }
        } else {
            contact = ContactStore.getInstance().findContact(id);
            if (contact != null) {
                rows.add(IrisUtils.getDbDisplayName(contact));
                for (ContactPhone phone : contact.getPhoneNumbers()) {
                    numbers.add(phone.getNumber());
                }
            }
        }
        // Example: a stored contact with two numbers gives rows name, number, number, toggle, with
        // firstNumberRow 1.
        firstNumberRow = rows.size();
        rows.addAll(numbers);
        if (contact != null) {
            rows.add(getString(contact.isFavorite() ? R.string.favorite_remove : R.string.favorite_add));
        }
        return rows;
    }

    @Override
    protected void onRowClick(int position) {
        // Example, using the rows above: position 3 gives numberIndex 2, which equals
        // numbers.size(), so the favourite is toggled; positions 1 and 2 dial.
        int numberIndex = position - firstNumberRow;
        if (numberIndex >= 0 && numberIndex < numbers.size()) {
            CallManager.getInstance().dial(requireContext(), numbers.get(numberIndex), 1);
        } else if (numberIndex == numbers.size() && contact != null) {
            // The flag is saved to the database and the rows are reloaded, so the toggle row's
            // label changes to match.
            contact.setFavorite(!contact.isFavorite());
            ContactListFragment.database(requireContext()).saveContact(contact);
            refresh();
        }
    }
}

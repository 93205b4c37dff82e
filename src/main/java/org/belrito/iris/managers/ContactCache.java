/*
 * Keeps a map from separator-stripped phone numbers to the display names of the device's contacts.
 * refreshContacts rebuilds the map on one background thread, and findName reads it. load builds a
 * fresh map and swaps it in with a single volatile write, so readers see either the old map or the
 * new one whole, never a half-filled one. Until the first load finishes, every lookup returns
 * null.
 */
package org.belrito.iris.managers;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.belrito.android.logging.Logger;

import org.belrito.iris.util.IrisUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The phone's own (native) contacts by number, read again when the phone's contacts change. */
public class ContactCache {
    private static final ContactCache INSTANCE = new ContactCache();

    /**
     * A single thread, so queued reloads run one after another and never overlap.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private volatile Map<String, String> namesByNumber = Collections.emptyMap();

    public static ContactCache getInstance() {
        return INSTANCE;
    }

    /** Reloads in the background. */
    public void refreshContacts() {
        loader.execute(this::load);
    }

    /** The native contact's name for a number, or null. */
    public String findName(String number) {
        // The number is stripped the same way as at load time, so "555-1234" finds the entry
        // stored under "5551234".
        return number == null ? null : namesByNumber.get(PhoneNumberUtils.stripSeparators(number));
    }

    private void load() {
        Map<String, String> names = new HashMap<>();
        String[] columns = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        try (Cursor cursor = IrisUtils.getContext().getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number != null) {
                    // When two rows share a number, the later row's name overwrites the earlier
                    // one.
                    names.put(PhoneNumberUtils.stripSeparators(number), cursor.getString(1));
                }
            }
        } catch (SecurityException e) {
            // Contacts permission not granted: the cache stays empty.
            Logger.e("ContactCache", "No access to contacts", e);
        }
        // Also runs after a SecurityException, so a denied permission replaces any earlier map
        // with an empty one.
        namesByNumber = names;
    }
}

/*
 * Reads the call log from the app database and shows each call as one text row; a tap opens that
 * call's contact. loadRows refills the entries field and builds the rows in the same order, so a
 * row position is also an index into entries, and onRowClick depends on that. restoreList, reload
 * and loadCallLogs all end in the inherited refresh, which rebuilds the rows.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.datamodel.db.CallLogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent calls from the call log, newest first. A tap selects the call and opens its contact;
 * the selection is cleared when the contact screen is left.
 */
public class CallsFragment extends ScreenFragment {
    public static final String TAG = "CallsFragment";

    /**
     * Index i is the call behind row i, so this list must be refilled every time the rows are
     * rebuilt.
     */
    private final List<CallLogEntry> entries = new ArrayList<>();

    @Override
    protected int getTitleRes() {
        return R.string.title_calls;
    }

    @Override
    protected List<String> loadRows() {
        entries.clear();
        entries.addAll(ContactListFragment.database(requireContext()).getCallLog());
        List<String> rows = new ArrayList<>();
        for (CallLogEntry entry : entries) {
            // A call with no display name shows only its number; otherwise row_value formats the
            // name and the number into one row.
            rows.add(TextUtils.isEmpty(entry.getDisplayName()) ? entry.getNumber()
                    : getString(R.string.row_value, entry.getDisplayName(), entry.getNumber()));
        }
        return rows;
    }

    private ListView list() {
        // Returns null while the fragment has no view, before it is created or after it is
        // destroyed.
        return getView() == null ? null : getView().findViewById(R.id.screen_list);
    }

    @Override
    protected void onRowClick(int position) {
        // Single choice mode keeps only the tapped row checked, so it stays highlighted while its
        // contact is open.
        list().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list().setItemChecked(position, true);
        CallLogEntry entry = entries.get(position);
        Bundle bundle = new Bundle();
        // The contact is looked up by the call's username when it has one, otherwise by the
        // number.
        bundle.putString("contactId", TextUtils.isEmpty(entry.getUsername()) ? entry.getNumber() : entry.getUsername());
        bundle.putBoolean("contentView", true);
        home().openContactDetails(bundle);
    }

    public void clearSelection() {
        if (list() != null) {
            list().clearChoices();
            list().requestLayout();
        }
    }

    /** Back on the list after a contact screen; with reload the call log is read again. */
    public void restoreList(boolean reload) {
        if (reload) {
            loadCallLogs();
        }
    }

    public void reload() {
        loadCallLogs();
    }

    /** Empties the shown list (loadCallLogs fills it again). */
    public void clearCallLogs() {
        if (rows != null) {
            rows.clear();
        }
    }

    public void loadCallLogs() {
        refresh();
    }
}

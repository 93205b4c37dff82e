/*
 * Builds the side-menu page's rows from nested typed-array resources and maps a tapped row to its
 * menu action id. loadRows fills sections in step with the rows, so row n and sections.get(n) are
 * the same menu entry, and onRowClick depends on that.
 */
package org.belrito.iris.menu;

import android.content.res.TypedArray;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.fragments.ScreenFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of the side menu (R.array.leftslidemenu) as a page; a tap opens the section
 * in the same place as this page.
 */
public class SliderFragment extends ScreenFragment {
    public static final String TAG = "SliderFragment";

    private final List<Integer> sections = new ArrayList<>();

    @Override
    protected int getTitleRes() {
        return R.string.title_slider;
    }

    @Override
    protected List<String> loadRows() {
        // Cleared first because loadRows runs again on every refresh; without it the ids would
        // pile up and stop matching the row positions.
        sections.clear();
        List<String> rows = new ArrayList<>();
        TypedArray menu = getResources().obtainTypedArray(R.array.leftslidemenu);
        for (int i = 0; i < menu.length(); i++) {
            TypedArray item = getResources().obtainTypedArray(menu.getResourceId(i, 0));
            int title = item.getResourceId(getResources().getInteger(R.integer.string), 0);
            // An item with no title resource (id 0) is left out of both lists, which keeps them
            // aligned. An item with no action id stores -1.
            if (title != 0) {
                sections.add(item.getInt(getResources().getInteger(R.integer.actionId), -1));
                rows.add(getString(title));
            }
            // Each nested TypedArray is recycled as soon as it has been read, and the outer one
            // once the loop ends.
            item.recycle();
        }
        menu.recycle();
        return rows;
    }

    @Override
    protected void onRowClick(int position) {
        home().launchMenuSection(-1, sections.get(position), getParentFragmentManager(), getView());
    }

    /** Reads the menu sections again. */
    public void refreshList() {
        refresh();
    }
}

/*
 * Vertical LinearLayoutManager with auto-measure turned on, so a wrap_content RecyclerView sizes
 * itself to its laid-out rows.
 */
package org.belrito.iris.customviews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A vertical LinearLayoutManager; it measures itself to its rows when its list wraps content. */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(true);
    }
}

/*
 * A LinearLayoutManager fixed to vertical, top-to-bottom order; it changes nothing else.
 */
package org.belrito.iris.customviews;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The drawer list's layout manager: a vertical list. */
public class SquaredLinearLayoutManager extends LinearLayoutManager {

    public SquaredLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}

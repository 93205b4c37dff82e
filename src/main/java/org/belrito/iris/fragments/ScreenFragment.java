/*
 * Base of the list screens: subclasses supply the title, rows and reactions, and onCreateView
 * wires them into one shared layout. The rows live in an ArrayAdapter that refresh empties and
 * refills from loadRows. A tap passes the row position, so subclasses that keep a parallel list
 * must fill it in the same order. A nonzero input hint turns on the input row, whose button passes
 * the trimmed text to onSubmit.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.client.ClientManager;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.util.IrisUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shared view of the simple screens: a title, an optional input row and a list of text rows.
 * A DialogFragment, so the same screen works in a container and as a dialog (a DialogFragment
 * added to a container does not show a dialog).
 */
public abstract class ScreenFragment extends DialogFragment {

    /**
     * Null until onCreateView runs. Subclasses read a tapped row's text from it.
     */
    protected ArrayAdapter<String> rows;
    protected EditText input;

    protected abstract int getTitleRes();

    /** The rows the screen shows, read afresh on every refresh. */
    protected abstract List<String> loadRows();

    /** Hint of the input row; 0 hides the row. */
    protected int getInputHint() {
        return 0;
    }

    protected int getActionText() {
        return R.string.save;
    }

    protected void onSubmit(String text) {
    }

    protected void onRowClick(int position) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen, container, false);
        ((TextView) view.findViewById(R.id.screen_title)).setText(getTitleRes());
        ListView list = view.findViewById(R.id.screen_list);
        // The adapter is backed by a fresh ArrayList so that clear and addAll can modify it.
        rows = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, row, position, id) -> onRowClick(position));
        input = view.findViewById(R.id.screen_input);
        // With an input row, the empty text is hidden and never attached, so an empty list shows
        // only the input. Without one, the empty text appears whenever there are no rows.
        if (getInputHint() != 0) {
            view.findViewById(R.id.screen_input_row).setVisibility(View.VISIBLE);
            input.setHint(getInputHint());
            Button action = view.findViewById(R.id.screen_action);
            action.setText(getActionText());
            // The text is trimmed, so blank input arrives as an empty string.
            action.setOnClickListener(v -> onSubmit(input.getText().toString().trim()));
            view.findViewById(R.id.screen_empty).setVisibility(View.GONE);
        } else {
            list.setEmptyView(view.findViewById(R.id.screen_empty));
        }
        // The first load happens here, because refresh does nothing until rows has been set.
        refresh();
        return view;
    }

    /** Reloads the rows; does nothing before the view exists. */
    public void refresh() {
        if (rows != null) {
            rows.clear();
            rows.addAll(loadRows());
        }
    }

    /** The labels as rows, the one at selected marked as the current choice. */
    protected List<String> marked(List<String> labels, int selected) {
        List<String> marked = new ArrayList<>(labels);
        // An out-of-range index, such as -1 or a stored choice beyond a shorter array, leaves
        // every label unmarked. Only the copy is changed, never the labels passed in.
        if (selected >= 0 && selected < marked.size()) {
            marked.set(selected, getString(R.string.row_selected, marked.get(selected)));
        }
        return marked;
    }

    /** Sets call settings on the XSI server, keeps what it answers and shows it. */
    protected void saveCallSettings(JsonObject change) {
        // The server call runs on an io thread and its result is handled on the main thread, where
        // the settings are stored and the rows redrawn. On error only a toast is shown and nothing
        // is stored.
        SessionManager.getInstance().updateCallSettings(change)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(settings -> {
                    ClientManager.storeCallSettings(settings);
                    refresh();
                }, error -> Toast.makeText(IrisUtils.getContext(), R.string.unable_to_process, Toast.LENGTH_SHORT).show());
    }

    protected HomeScreenActivity home() {
        // A cast, so a host that is not a HomeScreenActivity throws ClassCastException; before the
        // fragment is attached this returns null.
        return (HomeScreenActivity) getActivity();
    }

    protected Bundle args() {
        // Without arguments a new empty Bundle is returned, so lookups fall back to their defaults
        // and anything written to it is not kept.
        return getArguments() != null ? getArguments() : new Bundle();
    }
}

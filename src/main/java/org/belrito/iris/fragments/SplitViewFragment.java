/*
 * Fills the two panes of the split dialog from a bundle through the home activity's show methods.
 * It always uses this fragment's child fragment manager, so both panes live inside the dialog. The
 * bundle comes from the arguments on first creation, or from later callers of update.
 * resetSelection trims those arguments, and the two query methods read the current panes back by
 * tag.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.activity.HomeScreenActivity;

/**
 * The tablet dialog with a list pane (menu_frame) beside a detail pane (content_frame).
 * "fragmentId" 2008 shows the messages list, and the conversation in "details" if given;
 * 2009 shows a conversation.
 */
public class SplitViewFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_split_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Runs only on first creation: after a restore the child fragment manager brings the panes
        // back itself, and adding them again would stack duplicates.
        if (savedInstanceState == null && getArguments() != null) {
            update(getArguments());
        }
    }

    public void update(Bundle args) {
        HomeScreenActivity home = (HomeScreenActivity) requireActivity();
        FragmentManager fm = getChildFragmentManager();
        // Any other id, or a missing one (which reads as -1), leaves both panes unchanged.
        int fragmentId = args.getInt("fragmentId", -1);
        if (fragmentId == 2008) {
            home.showMessagesFragment(args, fm);
            Bundle details = args.getBundle("details");
            if (details != null) {
                // Retags the nested conversation bundle so showMainFragment treats it as a
                // conversation; this writes into the bundle held in args, which stays changed.
                details.putInt("fragmentId", 2009);
                home.showMainFragment(details, fm);
            }
        } else if (fragmentId == 2009) {
            home.showMainFragment(args, fm);
        }
    }

    /** Whether the detail pane shows the fragment with this tag. */
    public boolean hasDetailFragment(String tag) {
        Fragment detail = getChildFragmentManager().findFragmentById(R.id.content_frame);
        return detail != null && tag.equals(detail.getTag());
    }

    /** Whether the fragment with this tag is absent from the panes or not visible. */
    public boolean isFragmentHidden(String tag) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        return fragment == null || !fragment.isVisible();
    }

    /** Forgets the conversation chosen in the list, so the split view opens without it. */
    public void resetSelection() {
        if (getArguments() != null) {
            getArguments().remove("details");
        }
    }
}

/*
 * Hosts one screen inside a dialog: the layout supplies only a frame, and updateContent asks
 * HomeScreenActivity to place the chosen screen in this dialog's child fragment manager. The codes
 * 2001 to 2006 and 2010 to 2012 each call a specific show or open method. Any other value,
 * including the -1 used when "fragmentId" is missing, goes to launchMenuSection together with
 * "position". updateContent is public, so the screen can be changed while the dialog stays open.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.ContactBean;

import java.util.ArrayList;

/**
 * The tablet dialog that hosts a screen in its own content_frame. "fragmentId" names the screen
 * (a drawer section id, with "position", or one of the 2001-2012 codes); the home screen puts
 * it into this dialog's child manager. Without arguments the screens carried over from the main
 * frame are put back.
 */
public class CommonDialogFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_frame, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Runs only on first creation; after recreation the child manager restores its own
        // fragments, and adding the screen again would add it twice.
        if (savedInstanceState == null) {
            updateContent(getArguments());
        }
    }

    @SuppressWarnings("unchecked")
    public void updateContent(Bundle args) {
        // The host must be HomeScreenActivity; any other activity makes this cast throw.
        HomeScreenActivity home = (HomeScreenActivity) requireActivity();
        FragmentManager fm = getChildFragmentManager();
        if (args == null) {
            home.restoreBackStackFragments(fm);
            return;
        }
        int fragmentId = args.getInt("fragmentId", -1);
        switch (fragmentId) {
            case 2001:
                // "participantList" is expected to hold an ArrayList of ContactBean; the unchecked
                // cast does not verify it.
                home.openGroupMemberList((ArrayList<ContactBean>) args.getSerializable("participantList"), fm);
                break;
            case 2002:
                home.showDialPad(args, fm);
                break;
            case 2003:
                home.showNewCallFragment(args, fm);
                break;
            case 2004:
                home.showCallsFragment(args, fm);
                break;
            case 2005:
                home.showAnywhereFragment(args, fm);
                break;
            case 2006:
                home.openSearchScreen(args, fm);
                break;
            case 2010:
                home.showContactProfile(args, fm);
                break;
            case 2011:
                home.showNativeContactDetails(args, fm);
                break;
            case 2012:
                home.showConferenceFragment(args, fm);
                break;
            default:
                // Example: fragmentId 7 with position 3 becomes launchMenuSection(3, 7, fm, null).
                home.launchMenuSection(args.getInt("position", -1), fragmentId, fm, null);
                break;
        }
    }
}

/*
 * Launches the home screen with a stored sign-in under Robolectric and checks both outcomes of the
 * start. On a normal build the activity stays open, puts the messages list in the menu frame and
 * builds the drawer rows from resource arrays. On a build whose tags read "test-keys" it finishes
 * at once and shows the not-compatible toast.
 */
package org.belrito.iris.activity;

import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.HomeTestSupport;
import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.fragments.MessagesFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start of the app from the launcher: the landing list, the drawer from the arrays, the rooted-device stop. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedInStartShowsTheLandingListAndTheDrawerRowsFromTheArrays() {
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();
        // The activity must still be alive here, because the rooted-device test below expects the
        // opposite for the same launch.
        assertFalse(home.isFinishing());
        // The landing page is whatever fragment ends up in menu_frame after the start, and here it
        // must be the messages list.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof MessagesFragment);
        MemberAdapter drawer = (MemberAdapter) ((RecyclerView) home.findViewById(R.id.RecyclerView)).getAdapter();
        // rows of R.array.leftslidemenu: messaging is the landing page and VoIP is off, so those two rows are left out
        assertNotNull(drawer.getItemById(home.getResources().getInteger(R.integer.menu_favorites_id)));
        assertNotNull(drawer.getItemById(home.getResources().getInteger(R.integer.menu_sign_out_id)));
        // getItemById gives null for an id that has no row, which is how the left-out messaging
        // row is detected.
        assertEquals(null, drawer.getItemById(home.getResources().getInteger(R.integer.menu_message_id)));
    }

    @Test
    public void rootedDeviceStopsTheStart() {
        // The tags are set before the launch because the check runs while the activity starts.
        ShadowBuild.setTags("test-keys");
        HomeScreenActivity home = HomeTestSupport.launchSignedIn().get();
        // The start is refused by finishing the activity, not by throwing, so the test checks
        // isFinishing.
        assertTrue(home.isFinishing());
        assertEquals(home.getString(R.string.application_not_compatible_with_rooted_devices), ShadowToast.getTextOfLatestToast());
    }
}

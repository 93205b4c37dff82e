/*
 * Base of the conversation screens, handling the lifecycle work they share. A connectivity
 * receiver is registered in onStart and unregistered in onStop, and it reports real changes to
 * onNetworkStateChanged. Each onResume asks the subclass to show the navigation button. Option
 * items go to handleCustomMenuItem before the default handling.
 */
package org.belrito.iris.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.belrito.iris.activity.ActivityNavigator;
import org.belrito.iris.managers.NetworkStatus;

/**
 * Base of the conversation screens. While started it tells the subclass of network changes; on
 * resume it asks for the navigation (back) button; menu items it does not handle itself go to
 * handleCustomMenuItem first.
 */
public abstract class BaseChatFragment extends Fragment {

    /**
     * Bound to the main looper, so postToUiThread runs its work on the UI thread whichever thread
     * calls it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registration is the old state, not a change.
            if (!isInitialStickyBroadcast()) {
                // The connection state is read from NetworkStatus, not from the intent's extras.
                onNetworkStateChanged(NetworkStatus.getInstance().isConnected(context));
            }
        }
    };

    /** Ids of the menu items that carry this screen's own action views. */
    public abstract int[] getActionViewIds();

    public abstract void onNetworkStateChanged(boolean isConnected);

    /** Shows or hides the navigation button; caller is the id of the asking fragment's container. */
    protected abstract void setNavigationButton(boolean show, int caller, View.OnClickListener listener);

    /** A menu item this screen handles beyond its own options; true when handled. */
    protected abstract boolean handleCustomMenuItem(MenuItem item);

    /** The parent has attached its toolbar; listener passes toolbar item clicks to this screen. */
    protected abstract void onToolbarAttached(Toolbar toolbar, ToolbarMenuHost menuHost, Toolbar.OnMenuItemClickListener listener);

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop. Registering anywhere else, or unregistering twice,
        // would leak the receiver or make unregisterReceiver throw.
        requireContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onStop() {
        // Unregisters before super.onStop, while the context is still certain to be available.
        requireContext().unregisterReceiver(networkReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats on every resume, so the button comes back after another screen has hidden it.
        // The fragment's own container id is passed as the caller, with no click listener.
        setNavigationButton(true, getId(), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The subclass gets the item first; only items it does not claim reach the default
        // handling.
        return handleCustomMenuItem(item) || super.onOptionsItemSelected(item);
    }

    public Context getHostContext() {
        // Returns null once the fragment is detached from its activity.
        return getActivity();
    }

    public void postToUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public ActivityNavigator getNavigator() {
        // Returns null when the host activity does not implement ActivityNavigator, so callers
        // must check the result.
        return getActivity() instanceof ActivityNavigator ? (ActivityNavigator) getActivity() : null;
    }
}

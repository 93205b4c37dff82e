package org.belrito.iris.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.common.compat.ContentSupport;
import com.belrito.android.common.connection.Call911Manager;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.cisco.uc.PresenceManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.verizon.business.digital.mobile.connect.R;

import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.app.AppComponent;
import org.belrito.iris.callbacks.ActivityCallback;
import org.belrito.iris.callbacks.LocationHelper;
import org.belrito.iris.client.ClientManager;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.datamodel.DataModel;
import org.belrito.iris.fragments.CallDialogFragment;
import org.belrito.iris.fragments.CallsFragment;
import org.belrito.iris.fragments.ChatListFragment;
import org.belrito.iris.fragments.ConferenceParticipantsFragment;
import org.belrito.iris.fragments.ContactProfileFragment;
import org.belrito.iris.fragments.ContactsFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.NativeContactFragment;
import org.belrito.iris.fragments.ParentTabsFragment;
import org.belrito.iris.fragments.PrimaryWebFragment;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.managers.CallManager;
import org.belrito.iris.managers.ConversationStore;
import org.belrito.iris.managers.NetworkStatus;
import org.belrito.iris.managers.NotificationStore;
import org.belrito.iris.managers.ObserverRegistry;
import org.belrito.iris.managers.PresenceRenderer;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.managers.SyncManager;
import org.belrito.iris.notifications.ScfNotificationManager;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.DeploymentCache;
import org.belrito.iris.util.IrisUtils;

public class HomeScreenActivity extends ActivityNavigator implements MenuItem.OnMenuItemClickListener,
        View.OnClickListener, View.OnLongClickListener, SearchView.OnQueryTextListener,ActivityHost,
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, MemberAdapter.AdapterListener,
        ActivityCallback {

    private View contentView;
    MenuItem menuItem;
    private Toolbar toolbar;
    private Toolbar secondaryToolbar;
    private MemberAdapter adapter;
    private DrawerLayout drawerLayout;
    private SlidingLayer slidingLayer;
    private boolean drawerEnabled;
    private Dialog dialog;
    private Drawable defaultNavIcon;
    private boolean signingOut;
    /**
     * False until the first onPause; it picks the resume path in onResume.
     */
    private boolean fastLoginDone;

    private AppComponent appComponent;
    private RelativeLayout disconnectedBanner;
    private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();
    private TextView noItemText;
    private boolean backButtonShown = false;
    private ContentChangeObserver contentObserver;
    /**
     * Bound to the thread that creates the activity, so posted work runs on the UI thread.
     */
    private Handler handler = new Handler();
    private boolean fromVoiceCall = false;
    private List<BroadcastReceiver> trackedReceivers = new ArrayList<>();

    private Intent startIntent;
    private Intent lastIntent;

    // Missed call intent, processed on the next onResume.
    private Intent missedCallIntent;
    private PresenceManager.PresenceNotification presenceListener;
    private LocationHelper locationHelper;
    private Intent groupChatIntent;
    private BroadcastReceiver callReceiver;
    private BroadcastReceiver gcmReceiver;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver messageReceiver;
    private BroadcastReceiver contactsReceiver;

    private Runnable deferredRunnable;
    private Runnable dismissRunnable;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;

    private void refreshHamburgerIcon() {
        // Off the root screen nothing changes, so whatever navigation icon is set there stays.
        if (isOnRootScreen()) {
            LayerDrawable icon = null;
            // Badge priority: unread notifications, then voicemail count, then unread messages
            // (only with a web landing page in full mode), then new voicemail.
            if (NotificationStore.getInstance().getUnreadCount() > 0) {
                Logger.info("HomeScreenActivity", "Updating the Hamburger Icon");
                icon = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.drawer_with_notification);
                if (icon != null) {
                    // Layers 0, 1 and 3 are tinted, so this drawable needs at least four layers.
                    IrisUtils.tintDrawable(icon.getDrawable(3), R.color.AppNotification);
                    IrisUtils.tintDrawable(icon.getDrawable(1), R.color.PrimaryBackground);
                    IrisUtils.tintDrawable(icon.getDrawable(0), R.color.PrimaryText);
                }
            } else if (ClientManager.getInstance().getVoicemailCount() > 0) {
                Logger.info("HomeScreenActivity", "Updating the VM Hamburger Icon");
                icon = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.drawer_with_vm_count);
                if (icon != null) {
                    IrisUtils.tintDrawable(icon.getDrawable(0), R.color.PrimaryText);
                }
            } else if (getLandingPage() == DeploymentModel.TargetType.WEB_VIEW && IrisUtils.isFullMode() &&
                    ConversationStore.getInstance().getUnreadCount() > 0) {
                Logger.info("HomeScreenActivity", "Updating the Messages Hamburger Icon");
                icon = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.drawer_with_vm_count);
                if (icon != null) {
                    IrisUtils.tintDrawable(icon.getDrawable(0), R.color.PrimaryText);
                }
            } else if (ClientManager.getInstance().getNewVoicemailCount() > 0) {
                Logger.info("HomeScreenActivity", "Updating the VM Hamburger Icon");
                icon = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.drawer_with_vm_count);
                if (icon != null) {
                    IrisUtils.tintDrawable(icon.getDrawable(0), R.color.PrimaryText);
                }
            } else  {
                // The plain icon is created and tinted once and then reused on later refreshes.
                if (defaultNavIcon == null) {
                    defaultNavIcon = ContextCompat.getDrawable(this, R.drawable.action_menu);
                    IrisUtils.tintDrawable(defaultNavIcon, R.color.PrimaryText);
                }
            }
            // A badged icon that failed to load falls back to the cached plain icon.
            secondaryToolbar.setNavigationIcon(icon == null ? defaultNavIcon : icon);
            secondaryToolbar.setNavigationContentDescription(R.string.side_menu_icon);
        }
    }

    /**
     * notify the data model
     *
     * @param dataModel Data Model
     */
    public void notifyDataModel(final DataModel dataModel) {
        // Nothing is notified when no adapter callback is set.
        if (adapter.getCallback() != null) {
            adapter.getCallback().onDataModelChanged(this, dataModel);
        }
    }

    public void toggleSlidingLayerOnUiThread() {
        // Runs at once when already on the UI thread, otherwise it is posted to it.
        runOnUiThread(() -> toggleSlidingLayerVisibility());
    }

    private void toggleSlidingLayerVisibility() {
        if (slidingLayer.isOpened()) {
            slidingLayer.closeLayer(true);
        } else {
            slidingLayer.openLayer(true);
        }
    }

    @Override
    public void onContactSortSettingsChanged() {
        // Stored name order and sort order are used only when the custom sort flag is on; both
        // default to true.
        if (AppPreferences.getBoolean("contactDisplaySortSettings", false)) {
            IrisUtils.displayFirstNameFirst = AppPreferences.getBoolean("displayFirstNameFirst", true);
            IrisUtils.sortByFirstName = AppPreferences.getBoolean("sortByFirstName", true);
        } else {
            IrisUtils.applyContactSortSettings();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware menu key, so the default menu handling never sees
        // it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true; // always eat it!
        }
        return super.onKeyDown(keyCode, event); // standard behavior
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Associate searchable configuration with the SearchView
        setupSearchMenu(menu);
        return true;
    }

    /**
     * Sets up the search menu item; hides the FAB in the chat list while the search is expanded.
     */
    public void setupSearchMenu(final Menu menu) {
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem item = menu.findItem(R.id.action_search);

        IrisUtils.tintDrawable(item.getIcon(), R.color.PrimaryText);
        IrisUtils.getTintedDrawable(R.drawable.action_top_nav_arrow, R.color.PrimaryText);
        MenuItemCompat.setContentDescription(item, getString(R.string.ctd_searchButton));

        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                Logger.info("HomeScreenActivity", "Setting visibility of FAB button to invisible based on search option expansion");
                ((SearchView) item.getActionView()).setOnQueryTextListener(HomeScreenActivity.this);
                // Fragment managers are tried in order: common dialog child, split view child,
                // then the activity's own.
                FragmentManager fm = getCommonDialogChildManager();
                if (fm == null) {
                    fm = getSplitViewChildManager();
                }
                if (fm == null) {
                    fm = getSupportFragmentManager();
                }
                // On expand only the menu frame is checked; on collapse both the content frame and
                // the menu frame are.
                Fragment frag = fm.findFragmentById(R.id.menu_frame);
                if (frag instanceof ChatListFragment) {
                    ChatListFragment menu = (ChatListFragment) frag;
                    menu.setFabVisible(false);
                }
                return true;
            }

            //Setting the visibility of the FAB to be visible when the Search operation is closed.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                Logger.info("HomeScreenActivity", "Setting visibility of FAB button to visible based on search option expansion");
                FragmentManager fm = getCommonDialogChildManager();
                if (fm == null) {
                    fm = getSplitViewChildManager();
                }
                if (fm == null) {
                    fm = getSupportFragmentManager();
                }
                Fragment frag = fm.findFragmentById(R.id.content_frame);
                if (frag instanceof ContactsFragment) {
                    popBackStack2(getResources().getBoolean(R.bool.isTablet));
                } else if (frag instanceof ChatListFragment) {
                    ChatListFragment chatListFragment = (ChatListFragment) frag;
                    chatListFragment.setFabVisible(true);
                    // Posted so that the toolbar collapse runs after this collapse callback has
                    // returned.
                    new Handler().post(this::collapseMainToolbar  );
                }
                frag = fm.findFragmentById(R.id.menu_frame);
                if (frag instanceof ChatListFragment) {
                    ChatListFragment menu = (ChatListFragment) frag;
                    menu.setFabVisible(true);
                    setBackButton(false, null, -1);
                    new Handler().post(this::collapseSecondaryToolbar);
                }
                return true;
            }

            private void collapseMainToolbar() {
                toolbar.collapseActionView();
            }

            private void collapseSecondaryToolbar() {
                secondaryToolbar.collapseActionView();
                secondaryToolbar.findViewById(R.id.toolbar_cancel).setVisibility(View.GONE);
            }
        });

        final SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Focus changes check the dialog child manager, then the activity's, but not the
                // split view child manager.
                FragmentManager fm = getCommonDialogChildManager();
                if (fm == null) {
                    fm = getSupportFragmentManager();
                }
                Fragment frag = fm.findFragmentById(R.id.content_frame);
                if (frag != null) {
                    if (frag instanceof ContactsFragment) {
                        ((ContactsFragment) frag).onSearchFocusChanged(hasFocus);
                    }
                }
            }
        });
        // Searchable info is set only when the search service and a component name are available.
        if (searchManager != null && getComponentName() != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        // The search field stays expanded whenever its action view is shown.
        searchView.setIconifiedByDefault(false);
        menuItem = menu.findItem(R.id.action_search);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Refreshed on every prepare, so onBackPressed checks the search item of the menu now
        // shown.
        menuItem = menu.findItem(R.id.action_search);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Ignores option item selection while the back button is shown.
     *
     * @param item Menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the back button is shown, every option item is reported as not handled.
        if (backButtonShown) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in a fixed order and each step returns once it acts: split view, drawer,
        // expanded search, home tab, content fragments, then the default.
        SplitViewFragment splitView = (SplitViewFragment) getSupportFragmentManager().
                findFragmentByTag("SplitViewFragment");
        if (splitView != null && splitView.isAdded()) {
            // In tablet landscape the split view selection is kept; the view is still dismissed.
            if (!IrisUtils.isTabletLandscape()) {
                splitView.resetSelection();
            }
            splitView.dismiss();
            return;
        }
        // Case when the navigation drawer is open
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            Logger.info("HomeScreenActivity", "Closing the Navigation Drawer");
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }

        /* If the search View is expanded and user presses the back key, it should collapse the
         search view
         * alone and should not take back to the previous page */

        if (menuItem != null && menuItem.isActionViewExpanded()) {
            Logger.info("HomeScreenActivity", "Closing the Expanded SearchView");
            menuItem.collapseActionView();
            return;
        }

        Fragment menuFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);

        if (isOnHomeTab()) {
            // When on home tab
            if (menuFragment instanceof ChatListFragment ||
                    menuFragment instanceof PrimaryWebFragment ||
                    menuFragment instanceof CallsFragment ||
                    menuFragment instanceof DialPadFragment) {
                // The landing web page may use back for its own navigation first; only if it
                // declines does the task go to the background.
                if (menuFragment instanceof PrimaryWebFragment &&
                        ((PrimaryWebFragment) menuFragment).handleBackNavigation()) {
                    Logger.debug("HomeScreenActivity", "handel landing web page back navigation");
                    return;
                }
                Logger.info("HomeScreenActivity", " Move the task containing this activity to the back of the activity stack");
                // On the home tab, back moves the whole task to the back instead of finishing this
                // activity.
                moveTaskToBack(true);
                return;
            }
            // When on other tabs or screen
        } else {
            // For the list and profile cases the list state is restored and the default back
            // handling still runs; call and conference screens take back themselves and stop here.
            Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (contentFragment != null) {
                if (contentFragment instanceof ParentTabsFragment) {
                    if (menuFragment instanceof ChatListFragment) {
                        ChatListFragment fragment = (ChatListFragment) menuFragment;
                        fragment.restoreList(true);
                    }
                } else if (contentFragment instanceof ContactProfileFragment
                        || contentFragment instanceof NativeContactFragment) {
                    if (menuFragment instanceof CallsFragment) {
                        CallsFragment callsFragment = (CallsFragment) menuFragment;
                        callsFragment.clearSelection();
                        callsFragment.restoreList(true);
                    }
                } else if (contentFragment instanceof CallDialogFragment) {
                    ((CallDialogFragment) contentFragment).handleBack();
                    return;
                } else if (contentFragment instanceof ConferenceParticipantsFragment) {
                    ((ConferenceParticipantsFragment) contentFragment).handleBack();
                    return;
                }
            }
        }
        // Pending fragment transactions are run first so the default back sees the current back
        // stack. Any exception is swallowed and the press then does nothing.
        try {
            getSupportFragmentManager().executePendingTransactions();
            super.onBackPressed();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Clears only the cache of the current session's deployment.
     */
    private static void clearDeploymentCache() {
        DeploymentCache.clear(SessionManager.getInstance().getDeploymentId());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (IrisUtils.isPresenceEnabled()) {
            ScfNotificationManager.getInstance().addPresenceListener(presenceListener);
            requestRefresh();
        }
        // The action is compared without case.
        if ("action_voice_call".equalsIgnoreCase(getIntent().getAction())) {
            fromVoiceCall = true;
            Logger.debug("AutomaticUpdateCheck", "From - onResume()");
        }

        // Fast path for a resume that follows a pause. The flag is cleared at once, so a posted
        // onPostResumeSetup sees false unless another pause comes before it runs.
        if (fastLoginDone) {
            fastLoginDone = false;
            if (isOnHomeTab()) {
                updateNavigationButton(true, null, -1);
            }
            ClientManager.getInstance().refreshAccount();
            // Binding and session refresh happen only while signed in; the account refresh and
            // sync run either way.
            if (ClientManager.isSignedIn()) {
                ClientManager.getInstance().bind(this).resume();
                ClientManager.getInstance().refreshSession();
            }
            SyncManager.getInstance().refresh();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(CallDialogFragment.TAG);
            // A call dialog still visible after the call ended is popped on return.
            if (fragment != null && fragment.isVisible() &&
                    !ClientManager.getInstance().isCallActive()) {
                popBackStack2(false);
            }
            if (getCallState().isIncomingCall()) {
                showPendingCall();
            }
            if (IrisUtils.isCallHistoryEnabled()) {
                clearHttpCallback();
            }
            if (missedCallIntent != null) {
                Logger.debug("HomeScreenActivity", "Process mMissedCallIntent");
                ClientManager.getInstance().bind(this).handleIntent(missedCallIntent);
                missedCallIntent = null;
            }
            scheduleTimeout();
            if (appComponent != null) {
                appComponent.attach(this);
            }
        } else {
            // First resume only. Posting lets onResume return before sign-in binding, activity
            // registration and the UI-loaded callback run.
            handler.post(this::onResumeDeferredSetup);
        }

        /* Show the offline banner when there is no connectivity */
        if (disconnectedBanner != null) {
            // The offline banner follows connectivity on every resume.
            if (NetworkStatus.getInstance().isOnline(this)) {
                disconnectedBanner.setVisibility(View.GONE);
            } else {
                disconnectedBanner.setVisibility(View.VISIBLE);
            }
        }

        // Nothing below runs unless geolocation is enabled.
        if (!IrisUtils.isGeoLocationEnabled()) {
            return;
        }

        boolean isGeoLocationDisabled = getResources().getBoolean(R.bool.disableGeoLocation);
        boolean isAutomaticLocation = PresenceRenderer.getInstance().getLocationMode() ==
                PresenceRenderer.LocationMode.AUTOMATIC_LOCATION;

        // The resource flag is stored on each resume, so the preference always matches the build's
        // resource.
        AppPreferences.putBoolean("disableGeoLocation", isGeoLocationDisabled);

        // Automatic location is forced to manual when the resource disables geolocation; manual
        // mode is left as is.
        if (isGeoLocationDisabled && isAutomaticLocation) {
            PresenceRenderer.getInstance().setLocationMode(PresenceRenderer.LocationMode.MANUAL_LOCATION);
        }
    }

    /**
     * Deferred part of onResume, run on the first resume.
     */
    private void onResumeDeferredSetup() {
        // The posted work can run after finish() was called, so it does nothing then.
        if (isFinishing()) {
            return;
        }
        if (ClientManager.isSignedIn()) {
            // Pre-load the outgoing call option
            if (ClientManager.getInstance().isCallSettingsLoaded()) {
                CallSettings.getInstance().getOutgoingCallOption();
            }
            ClientManager.getInstance().bind(this).resume();
            ClientManager.getInstance().refreshSession();
        }
        ClientManager.getInstance().registerActivity(this);
        scheduleUiLoadedCallback();
    }

    private void scheduleUiLoadedCallback() {
        // Posting through the content view runs this on the UI thread after work already queued
        // there.
        contentView.post(() -> onUiLoaded());
    }

    private void onUiLoaded() {
        Logger.debug("HomeScreenActivity", "After UI get loaded");
        if (IrisUtils.isCallHistoryEnabled()) {
            clearHttpCallback();
        }
        startPullCall(true);
        updateCallControlWidget(this);
    }

    @Override
    protected void onPause() {
        if (IrisUtils.isPresenceEnabled()) {
            ScfNotificationManager.getInstance().removePresenceListener(presenceListener);
        }
        if (ClientManager.isSignedIn()) {
            ClientManager.getInstance().bind(this).pause();
        }
        // The client is paused before super.onPause. The call manager is paused after it.
        super.onPause();
        CallManager.getInstance().pause();
        // Set on every pause, so the first onResume takes the deferred setup path and every later
        // resume takes the fast path.
        fastLoginDone = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        handler.post(() -> onPostResumeSetup());
    }

    // Deferred post-resume setup

    private void onPostResumeSetup() {
        // Same guard as the deferred resume setup, since this also runs from a handler post.
        if (isFinishing()) {
            return;
        }
        if (ClientManager.isSignedIn()) {
            ClientManager.getInstance().bind(this).postResume();
        }
        Call911Manager.checkEmergencyCalling(this);
        checkTokenExpiry();

        // The last intent is re-handled after every resume unless a pause came first. A copy is
        // passed, so lastIntent stays unchanged for the next resume.
        if (lastIntent != null && !fastLoginDone) {
            handleIntent((Intent) lastIntent.clone());
        }
    }

    /**
     * Unregister the network state receiver
     */

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // The same receiver is unregistered again in onDestroy. An exception here is logged
            // and stopping goes on.
            unregisterTrackedReceiver(connectivityReceiver);
        } catch (Exception e) {
            Logger.error("HomeScreenActivity", e.getMessage(), e);
        }
        IrisUtils.hideProgressDialog();
        AppPreferences.commit();
        // Milliseconds since the epoch at which the activity stopped.
        AppPreferences.putLong("BACKGROUND_START_TIME", System.currentTimeMillis());
    }

    /**
     * unRegister the listeners & Receivers when activity has destroyed
     */

    @Override
    protected void onDestroy() {
        Logger.debug("HomeScreenActivity", "HomeScreenActivity onDestroy Started");
        try {
            // Handler.hasCallbacks exists only from API 29. Older versions call removeCallbacks
            // directly, which does nothing when no such callback is queued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (handler.hasCallbacks(deferredRunnable)) {
                    handler.removeCallbacks(deferredRunnable);
                }
            } else {
                handler.removeCallbacks(deferredRunnable);
            }
        } catch (Exception e) {
            // ignored
        }
        // The signing-out state is handed to the client before super.onDestroy runs.
        if (ClientManager.isSignedIn()) {
            ClientManager.getInstance().setSigningOut(signingOut);
        }
        super.onDestroy();
        cancelDismiss(dismissRunnable);
        Logger.debug("HomeScreenActivity", "HomeScreenActivity onDestroy Completed");
        try {
            // The observer is removed from the content resolver only when content support is
            // present, but always from the observer registry.
            if (contentObserver != null) {
                if (ContentSupport.isSupported()) {
                    getContentResolver().unregisterContentObserver(contentObserver);
                }
                ObserverRegistry.getInstance().unregisterObserver(contentObserver);
            }
        } catch (Exception e) {
            Logger.error("HomeScreenActivity", "Error while unregister observer", e);
        }
        unregisterLocalReceiver(gcmReceiver);
        unregisterLocalReceiver(callReceiver);
        unregisterLocalReceiver(contactsReceiver);
        unregisterLocalReceiver(broadcastReceiver);
        unregisterTrackedReceiver(messageReceiver);
        unregisterTrackedReceiver(connectivityReceiver);
        // The clipboard listener is removed only if one was set.
        if (clipChangeListener != null) {
            final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.removePrimaryClipChangedListener(clipChangeListener);
        }
    }
}

package org.belrito.iris.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.logging.Logger;
import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.google.android.gms.common.api.GoogleApiClient;
import com.verizon.business.digital.mobile.connect.R;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.app.AppComponent;
import org.belrito.iris.datamodel.SliderItem;
import org.belrito.iris.fragments.AppearanceFragment;
import org.belrito.iris.fragments.CallForwardFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.CallsFragment;
import org.belrito.iris.fragments.CommonDialogFragment;
import org.belrito.iris.fragments.ContactsFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.FavoritesFragment;
import org.belrito.iris.fragments.GroupsFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.PersonalAssistantFragment;
import org.belrito.iris.fragments.PhoneNumberFragment;
import org.belrito.iris.fragments.PreferencesFragment;
import org.belrito.iris.fragments.SupportLinksFragment;
import org.belrito.iris.callbacks.ActivityCallback;
import org.belrito.iris.managers.CallOptionManager;
import org.belrito.iris.managers.CallStateHolder;
import org.belrito.iris.managers.ContactCache;
import org.belrito.iris.managers.NetworkStatus;
import org.belrito.iris.managers.RoomManager;
import org.belrito.iris.managers.ServiceManager;
import org.belrito.iris.messaging.MessageListFragment;
import org.belrito.iris.util.IrisUtils;
import org.belrito.iris.util.PreferenceStore;
import org.belrito.iris.http.HttpManager;
import org.belrito.iris.settings.AppSettings;

/**
 * Home screen host for the side menu, the section fragments, the disconnected banner and the
 * receivers and observers it tracks. Section fragments are shown either in the main fragment
 * manager or inside the CommonDialogFragment's child manager, depending on device type.
 */
public class HomeScreenActivity extends ActivityNavigator implements MenuItem.OnMenuItemClickListener,
View.OnClickListener, View.OnLongClickListener, SearchView.OnQueryTextListener, ActivityHost,
GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
MemberAdapter.AdapterListener, ActivityCallback {

    private AppComponent appComponent;
    private GoogleApiClient googleApiClient;
    private CheckedChangeListener checkedChangeListener;
    private Dialog dialog;
    private RelativeLayout disconnectedBanner;
    private ContentChangeObserver contentObserver;
    private boolean deferDeepLink;
    private Intent pendingIntent;
    private ImageView avatarView;
    private ArrayList<SliderItem> menuItems;
    private MemberAdapter adapter;
    private boolean drawerEnabled;
    MenuItem menuItem;
    private RecyclerView menuRecyclerView;
    private Runnable deferredRunnable;
    private Handler handler = new Handler();
    private List<BroadcastReceiver> trackedReceivers = new ArrayList<>();
    private int menuPosition = 0;
    private Intent groupChatIntent;
    private LinkedHashMap<Fragment, Fragment.SavedState> savedFragmentStates;
    private Toolbar toolbar;
    private Toolbar secondaryToolbar;
    private DrawerLayout drawerLayout;
    private long backPressTime = 0;

    /**
     * The calls fragment lives in a different place depending on layout: menu_frame when recent
     * calls is the landing page, the common dialog's child manager on tablets, otherwise
     * content_frame. The flag is written only when that slot really holds a CallsFragment.
     */
    public void setCallLogEnabled(boolean visible) {
        Fragment currentFragment = null;

        if (getLandingPage() == DeploymentModel.TargetType.RECENT_CALLS) {
            currentFragment = getSupportFragmentManager()
                .findFragmentById(R.id.menu_frame);
        } else {

            if (getResources().getBoolean(R.bool.isTablet)) {
                FragmentManager manager = getCommonDialogChildManager();
                if (manager != null) {
                    // The child manager can be null when no common dialog exists; the flag is then
                    // left unchanged.
                    currentFragment = manager.findFragmentByTag(CallsFragment.TAG);
                }
            } else {
                currentFragment = getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame);
            }
        }

        if (currentFragment instanceof CallsFragment) {
            CallStateHolder.getInstance().setCallLogVisible(visible);
        }
    }

    /**
     * Also counts as dismissed when the dialog fragment was never added or has no Dialog yet.
     */
    public boolean isDialogDismissed() {
        CommonDialogFragment dialogFragment = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");

        if (dialogFragment == null || dialogFragment.getDialog() == null || !dialogFragment.getDialog().isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Both kinds of registration share trackedReceivers. Removing first keeps each receiver
     * instance registered and listed at most once, even when this is called again with a new
     * filter.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Logger.debug("HomeScreenActivity", "Added " + receiver.getClass().getName());
        unregisterLocalReceiver(receiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        trackedReceivers.add(receiver);
    }

    /**
     * Only receivers in the tracked list are unregistered. A failure is logged and the receiver is
     * still dropped from the list, so it is never retried.
     */
    private void unregisterLocalReceiver(BroadcastReceiver receiver) {
        if (trackedReceivers.contains(receiver)) {
            try {
                Logger.debug("HomeScreenActivity", "Removed " + receiver.getClass().getName());
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            } catch (Exception e) {
                Logger.error("HomeScreenActivity", "Error while unregister local receiver", e);
            }

            trackedReceivers.remove(receiver);
        }
    }

    private void registerTrackedReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Logger.debug("HomeScreenActivity", "Added " + receiver.getClass().getName());
        unregisterTrackedReceiver(receiver);
        registerReceiver(receiver, filter);
        trackedReceivers.add(receiver);
    }

    private void unregisterTrackedReceiver(BroadcastReceiver receiver) {
        if (trackedReceivers.contains(receiver)) {
            try {
                Logger.debug("HomeScreenActivity", "Removed " + receiver.getClass().getName());
                unregisterReceiver(receiver);
            } catch (Exception e) {
                Logger.error("HomeScreenActivity", "Error while unregister receiver", e);
            }

            trackedReceivers.remove(receiver);
        }
    }

    /**
     * Position 0 never opens a section. A position of -1 skips the row checks and is then rejected
     * below.
     */
    @Override
    public void onItemClick(int position) {

        View view = menuRecyclerView.getChildAt(position);
        SliderItem item;

        if (position == 0) {
            return;
        }

        if (position != -1) {

            item = menuItems.get(position);

            SliderItem sliderData = menuItems.get(position);
            if (!sliderData.isSelectable()) {
                return;
            }

            // The VoIP row is a toggle, not a section: with a listener it flips the current
            // checked state; without one it is consumed whenever the row has a slide switch.
            if (sliderData.getId() == getResources().getInteger(R.integer.menu_use_voip)) {
                if (checkedChangeListener != null) {
                    checkedChangeListener.setVoipOption(item, !item.isChecked());
                    return;
                } else {
                    View slideSwitch = view.findViewById(R.id.slideswitch);
                    if (slideSwitch != null) {
                        Rect slideSwitchBounds = new Rect();
                        slideSwitch.getHitRect(slideSwitchBounds);
                        return;
                    }
                }
            }

            if (sliderData.getId() == getResources().getInteger(R.integer.menu_divider_apps_id)) {
                return;
            }

            // The drawer closes only for a row that passed every check above, so toggles and
            // dividers leave it open.
            drawerLayout.closeDrawers();
        }

        if (position < 0) {
            return;
        }

        int menuId = menuItems.get(position).getId();

        // On tablets, allowed sections open inside the common dialog, which needs both the menu id
        // and the row position.
        if (this.getResources().getBoolean(R.bool.isTablet) && isMenuItemAllowed(menuId)) {
            Bundle arguments = new Bundle();
            arguments.putInt("fragmentId", menuId);
            arguments.putInt("position", position);
            showCommonDialog(arguments);
        } else {
            launchMenuSection(position, menuId, null, null);
        }
    }

    public void setMenuPosition(int menuPosition) {
        this.menuPosition = menuPosition;
    }

    public int getMenuPosition() {
        return menuPosition;
    }

    /**
     * Refresh recent calls fragment if visible
     */
    public void refreshRecentCalls() {
        // Posted to the UI thread so it can be called from background work. The list is cleared
        // before it is reloaded.
        runOnUiThread(() -> refreshRecentCallsFragment());
    }

    private void refreshRecentCallsFragment() {
        if (getLandingPage() == DeploymentModel.TargetType.RECENT_CALLS) {
            CallsFragment callsFragment =
                (CallsFragment) getSupportFragmentManager()
                    .findFragmentByTag(CallsFragment.TAG);
            if (callsFragment != null) {
                callsFragment.clearCallLogs();
                callsFragment.loadCallLogs();
            }
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    private void scheduleRecyclerRefresh() {
        runOnUiThread(() -> refreshPresenceList());
    }

    private void refreshPresenceList() {
        if (adapter != null) {
            Logger.info("HomeScreenActivity", "Updating the presence");
            // Clearing the pool makes rows be created anew instead of reused from cached views, so
            // presence is redrawn everywhere.
            menuRecyclerView.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An accept or reject invite is handled once and the intent dropped. In that case pending
     * invites are not processed on this pass.
     */
    private void handleGuestIntent() {

        if (groupChatIntent != null) {
            if(groupChatIntent.hasExtra("mucAcceptGcJoinInviteNotification") || groupChatIntent.hasExtra("mucRejectGcJoinInviteNotification")) {
                RoomManager.getInstance().handleGroupChatInvite(this, groupChatIntent);
                groupChatIntent = null;
                return;
            } else {
                openAnywhereSettings();
            }
        }

        RoomManager.getInstance().processPendingInvites();
    }

    private void refreshPhoneNumberFragment(FragmentManager appCompatActivity) {

        PhoneNumberFragment phoneNumberFragment = (PhoneNumberFragment) appCompatActivity.findFragmentByTag("PhoneNumberFragment");

        if (phoneNumberFragment != null && phoneNumberFragment.getView() != null) {
            phoneNumberFragment.refreshNumbers(phoneNumberFragment.getView());
        }
    }

    public void setGuestIntent(Intent intent) {
        Logger.debug("HomeScreenActivity" , "setGuestIntent " + intent);
        this.groupChatIntent = intent;
    }

    /*
     * Remove all back stack fragments from frame layout
     */

    private void popBackStackToRoot() {

        if(IrisUtils.isCommonDialogEnabled()) {
            if (getResources().getBoolean(R.bool.isTablet)) {

                // Nothing moves unless the first entry to be moved is a persistent fragment.
                if (!hasBackStackEntryAt(1, getSupportFragmentManager())) {
                    return;
                }

                saveBackStackFragments(1, getSupportFragmentManager());
                while (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStackImmediate();
                }

                showCommonDialog((Bundle)null);
                return;
            }

            CommonDialogFragment dialogFragment = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");

            if (dialogFragment == null || dialogFragment.getDialog() == null || !dialogFragment.getDialog().isShowing()) {
                return;
            }

            FragmentManager manager = dialogFragment.getChildFragmentManager();

            if (!hasBackStackEntryAt(0, manager)) {
                return;
            }

            saveBackStackFragments(0, manager);

            while (manager.getBackStackEntryCount() > 0) {
                manager.popBackStackImmediate();
            }
            dialogFragment.getDialog().dismiss();
            restoreBackStackFragments(getSupportFragmentManager());
        }
    }

    /**
     * Entries are looked up by back stack name as a fragment tag. This matches
     * restoreBackStackFragments, which uses the simple class name for both. A missing fragment
     * counts as not persistent.
     */
    private boolean hasBackStackEntryAt(int index, FragmentManager manager) {
        if (manager.getBackStackEntryCount() > index) {
            Fragment fragment = manager.findFragmentByTag(manager.getBackStackEntryAt(index).getName());
            if (!isFragmentPersistent(fragment)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /*
     * Save the back stack fragment states before the dialog is dismissed
     */
    private void saveBackStackFragments(int entry, FragmentManager manager) {

        // Cleared first so states from an earlier move are not restored again. The LinkedHashMap
        // keeps back stack order for the replay.
        savedFragmentStates.clear();

        for (int i = entry; i < manager.getBackStackEntryCount(); i++) {

            Fragment fragment = manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName());
            if (fragment != null) {
                savedFragmentStates.put(fragment, manager.saveFragmentInstanceState(fragment));
            }
        }

    }

    /*
     * Restore on dialog dismiss
     */
    public void restoreBackStackFragments(FragmentManager manager) {

        // Each saved entry becomes a new instance of the same class with the old arguments and
        // saved state. Replaying in order leaves the last saved fragment on top of content_frame.
        if (savedFragmentStates.size() > 0) {
            for (Map.Entry<Fragment, Fragment.SavedState> fragmentEntry : savedFragmentStates.entrySet()) {

                try {

                    FragmentTransaction transaction =  manager.beginTransaction();
                    Fragment fragment = Fragment.instantiate(this, fragmentEntry.getKey().getClass().getName(), fragmentEntry.getKey().getArguments());
                    fragment.setInitialSavedState(fragmentEntry.getValue());
                    transaction.replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName());
                    transaction.addToBackStack(fragment.getClass().getSimpleName());
                    // Allows the commit after the activity state has been saved, when a normal
                    // commit would throw; such a transaction can be lost if the activity is
                    // recreated.
                    transaction.commitAllowingStateLoss();

                } catch (Fragment.InstantiationException e) {
                    // A fragment that cannot be created is skipped; the remaining entries are
                    // still restored.
                    Logger.debug("HomeScreenActivity", "InstantiationException");
                }
            }
        }
    }

    /**
     * Decides which fragments may be carried between the dialog and the main frame. A null
     * fragment is never persistent.
     */
    private boolean isFragmentPersistent(Fragment fragment) {
        if (fragment instanceof FavoritesFragment ||
            fragment instanceof GroupsFragment ||
            fragment instanceof ContactsFragment ||
            fragment instanceof DialPadFragment ||
            fragment instanceof CallForwardFragment ||
            fragment instanceof PersonalAssistantFragment  ||
            fragment instanceof PreferencesFragment  ||
            fragment instanceof CallSettingsFragment  ||
            fragment instanceof CallsFragment) {
            return true;
        }

        // The message list counts only while messaging is enabled.
        if (fragment instanceof MessageListFragment && AppSettings.getInstance().isMessagingEnabled()) {
            return true;
        }

        ConfigDetailsBean configDetails = getConfigDetails();

        if (configDetails != null) {
            LinkBean linkBean = configDetails.getLinkBean();
            // Support links count only when the configured link type is anything other than
            // "direct".
            if (fragment instanceof SupportLinksFragment && linkBean != null && !linkBean.getType().equals("direct")) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        return true;
    }

    private void updateMenuIcons() {
        if (menuItems != null) {
            for (SliderItem item : menuItems) {
                if (item.getId() == getResources().getInteger(R.integer.menu_voicemail)
                    || item.getId() == getResources().getInteger(R.integer.menu_support_link_id)
                    || item.getId() == getResources().getInteger(R.integer.menu_support_link_id)) {
                    // These rows are enabled only while a network is available.
                    item.setEnabled(NetworkStatus.getInstance().isNetworkAvailable(this));
                }
            }
        }
    }

    private static void ignoreResult(Object result) throws Exception {
    }

    @Override
    public void onSearchCollapsed() {
    }

    /**
     * Tracks connectivity: hides or shows the banner, restarts services, resets HTTP connections
     * and may retry login on reconnect.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Logger.debug("HomeScreenActivity", "Received message during network state change");

            boolean connected = false;

            NetworkStatus.getInstance();

            NetworkInfo networkInfo = NetworkStatus.getActiveNetworkInfo(context);

            if ((networkInfo != null) && networkInfo.isConnected()) {
                Logger.debug("HomeScreenActivity", "Connected to the network, Connected to " + (NetworkStatus.getInstance().isWifiConnected(context) ? "Wifi" : "Mobile") + " Network");

                connected = true;

                // Fast login is attempted only when the stored LOGIN_STATUS is 101; the -1 default
                // for a missing value never matches. A failed credential load signs the user out.
                if (PreferenceStore.getInt("LOGIN_STATUS", -1) == 101) {

                    appComponent.loadCredentials()
                        .flatMap(session -> {
                            startFastLogin(session);
                            return Observable.just(true);
                        })
                        .subscribeOn(appComponent.backgroundScheduler())
                        .subscribe(aBoolean -> {
                            Logger.debug("HomeScreenActivity", "Trying to do fastlogin.");
                        }, throwable -> {
                            Logger.info("HomeScreenActivity", "Either username or password is empty,so launching the LoginActivity");
                            signOut(false);
                        });

                }

                disconnectedBanner.setVisibility(View.GONE);
                ServiceManager.getInstance().restartServices();
                HttpManager.resetConnections();
            } else {
                disconnectedBanner.setVisibility(View.VISIBLE);
            }
            // Use handler to post change to UI
            boolean finalConnected = connected;
            // The copy is needed because the lambda may capture only effectively final locals.
            // Fragment, menu and list updates run after onReceive returns, on the handler's
            // thread.
            handler.post(() -> applyNetworkState(finalConnected));
        }

        private void applyNetworkState(boolean connected) {
            propagateToFragments(getSupportFragmentManager(), connected);
            updateMenuIcons();
            scheduleRecyclerRefresh();
        }

    }

    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        public void enableVoip(View button) {
            // The switch must carry its Integer row index under preference_slideswitch; the index
            // is used directly on menuItems.
            int itemPosition = (Integer) button.getTag(R.id.preference_slideswitch);
            SliderItem data = menuItems.get(itemPosition);
            setVoipOption(data, true);
        }

        public void disableVoip(View button) {
            int buttonPosition = (Integer) button.getTag(R.id.preference_slideswitch);
            SliderItem data = menuItems.get(buttonPosition);
            setVoipOption(data, false);
        }

        private void setVoipOption(SliderItem data, boolean checked) {
            // The progress dialog is hidden only in refreshVoipItem, after the option work
            // finishes on the IO scheduler.
            IrisUtils.showProgressDialog(HomeScreenActivity.this, "");
            Single.create((SingleOnSubscribe<Object>) emitter -> applyOutgoingCallOption(checked, data, emitter))
                .subscribeOn(appComponent.ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshVoipItem);
        }

        private static void applyOutgoingCallOption(boolean checked, SliderItem data, SingleEmitter<Object> emitter) throws Exception {
            int outgoingCallOption;
            if (checked) {
                // The current option is stored before switching to 3, so disabling can restore it.
                // If nothing was stored, the default call option is used.
                PreferenceStore.putInt("lastOutgoingCallOption", CallSettings.getInstance().getOutgoingCallOption());
                outgoingCallOption = 3;
            } else {
                outgoingCallOption = PreferenceStore.getInt("lastOutgoingCallOption", CallOptionManager.getInstance().getDefaultCallOption());
            }

            IrisUtils.setOutgoingCallOption(outgoingCallOption);
            AppSettings.getInstance().saveSettings();
            CallOptionManager.CallOption mode = CallOptionManager.getInstance().getCallOption(207);
            CallOptionManager.getInstance().setCallOption(mode);

            if (!checked) {
                CallOptionManager.getInstance().disableCallOption(3);
            }

            // The row's checked state is read back from the applied settings, not taken from the
            // request, so it shows what actually took effect.
            boolean isOutgoingCallOptionBelriToVoip = AppSettings.getInstance().isVoipEnabled()
                    && CallSettings.getInstance().getOutgoingCallOption() == 3;
            Logger.debug("HomeScreenActivity", "Outgoing Call Option :" + isOutgoingCallOptionBelriToVoip);

            data.setChecked(isOutgoingCallOptionBelriToVoip);
            emitter.onSuccess(true);
        }

        private void refreshVoipItem(Object result) throws Exception {
            // Only the VoIP row is redrawn, found by its menu id.
            int voipPosition = adapter.getPositionForId(getResources().getInteger(R.integer.menu_use_voip));
            adapter.notifyItemChanged(voipPosition);
            IrisUtils.hideProgressDialog();
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                enableVoip(button);
            } else {
                disableVoip(button);
            }
        }
    }

    public void showAppearanceFragment(FragmentManager activity) {
        Logger.info("HomeScreenActivity", "Launching Appearance Fragment");
        AppearanceFragment fragment = new AppearanceFragment();
        getFragmentNavigator().showFragment(fragment, AppearanceFragment.TAG);
    }

    private void applyAppearanceMode() {
        Context context = this;
        // A stored mode of 0 uses this activity as the theme context; any other value uses the
        // application context.
        int mode = PreferenceStore.getGlobalInt("key_appearance_mode", 0);
        if (mode != 0) {
            context = IrisUtils.getAppContext();
        }
        IrisUtils.applyTheme(context, IrisUtils.getThemeMode(context));
    }

    public boolean isMessagingVisible() {
        // A forced state always reports visible. Otherwise messaging is hidden only when it is the
        // landing page.
        if (drawerEnabled) {
            return true;
        }

        if (getLandingPage() == DeploymentModel.TargetType.MESSAGING) {
            return false;
        }

        return true;
    }

    public void setForceMessaging(boolean forceMessaging) {
        drawerEnabled = forceMessaging;

        if (forceMessaging) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);

            if (fragment != null && fragment instanceof MessagesFragment) {
                ((MessagesFragment) fragment).refreshMessaging();
            }
        }
    }

    public void scheduleSettingsRefresh() {
        // Each call posts another run 20 seconds later; earlier posts are not removed.
        handler.postDelayed(deferredRunnable, 20000L);
    }

    /**
     * Reacts to call settings completion, contacts changes and vcard or room list updates, matched
     * by URI string.
     */
    class ContentChangeObserver extends ContentObserver {

        ContentChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try {
                super.onChange(selfChange, uri);

                if (uri.toString().equalsIgnoreCase("observer:callsettingsCompleted")) {

                    // Set before the launch intent is handled, so handling already sees deep links
                    // as deferred.
                    deferDeepLink = true;
                    IrisUtils.hideProgressDialog();

                    handleLaunchIntent(pendingIntent != null ? pendingIntent : getIntent());

                    // Unregisters itself, so the completion branch runs once per registration.
                    CallOptionManager.getInstance().unregisterObserver(contentObserver);

                    SliderItem item = new SliderItem(getResources().getInteger(R.integer.menu_use_voip), 0, 0);

                    // The probe finds the row only if SliderItem equality matches it by id. The
                    // row is redrawn only when its checked state actually changed.
                    int position = menuItems.indexOf(item);

                    if (position != -1) {
                        SliderItem sliderData = menuItems.get(position);
                        boolean current = AppSettings.getInstance().isVoipEnabled()
                            && CallSettings.getInstance().getOutgoingCallOption() == 3;
                        if (sliderData.isChecked() != current) {
                            sliderData.setChecked(current);
                            scheduleRecyclerRefresh();
                        }
                    }

                } else if (uri.toString().equalsIgnoreCase("content://com.android.contacts")) {
                    ContactCache.getInstance().refreshContacts();
                } else if (uri.toString().equals(HomeScreenActivity.this.getString(R.string.vcardupdate)) ||
                        uri.toString().equalsIgnoreCase(HomeScreenActivity.this.getString(R.string.mucroomlistupdate))) {

                    if (adapter != null) {
                        updateRoomButtons();
                        scheduleRecyclerRefresh();
                    }
                }
            } catch (Exception e) {
                // Failures are logged so the observer keeps receiving later changes.
                Logger.error("HomeScreenActivity", e.getMessage(), e);
            } finally {
                // Runs after every notification, for any URI and also after a failure, so a
                // pending intent never outlives one change.
                pendingIntent = null;
            }
        }
    }


}

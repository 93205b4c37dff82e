package org.belrito.iris.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.logging.Logger;
import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.xsilibrary.data.XsiUser;
import com.google.android.gms.common.api.GoogleApiClient;
import com.verizon.business.digital.mobile.connect.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.calls.CallSession;
import org.belrito.iris.datamodel.SliderItem;
import org.belrito.iris.fragments.CommonDialogFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.ParentTabsFragment;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.listeners.ActivityCallback;
import org.belrito.iris.listeners.LocationHelper;
import org.belrito.iris.managers.CallManager;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.managers.NetworkStatus;
import org.belrito.iris.managers.RoomManager;
import org.belrito.iris.util.BackgroundTimeoutTask;
import org.belrito.iris.util.FeatureFlags;
import org.belrito.iris.util.IrisUtils;

/**
 * Home screen that owns the navigation drawer, toolbars and main content fragments, and routes
 * clicks, menu items, long presses and search queries that arrive through the implemented listener
 * interfaces.
 */
public class HomeScreenActivity extends ActivityNavigator implements MenuItem.OnMenuItemClickListener,View.OnClickListener,View.OnLongClickListener,SearchView.OnQueryTextListener,
        ActivityHost, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        MemberAdapter.AdapterListener,ActivityCallback {

    private static final String TAG="HomeScreenActivity";
    /**
     * Delay in milliseconds before dismissRunnable runs after scheduleTimeout: 20000 ms is 20
     * seconds.
     */
    private static final long DISMISS_PROGRESS_DELAY = 20000;
    private static final String CALLING_NUMBER = "callingNumber";

    MenuItem menuItem;

    private Toolbar toolbar; private Toolbar secondaryToolbar;

    private RecyclerView menuRecyclerView; private MemberAdapter adapter;    private DrawerLayout drawerLayout;    private ArrayList<SliderItem> menuItems;

    private boolean signingOut;
    private boolean fastLoginDone;

    private LocationHelper locationHelper;

    /**
     * The Handler is bound to the looper of the thread that constructs the activity, so everything
     * posted through it runs on that thread.
     */
    private Handler handler = new Handler();    private List<BroadcastReceiver> trackedReceivers = new ArrayList<>();
    private BroadcastReceiver callReceiver;    private BroadcastReceiver gcmReceiver;    private BroadcastReceiver broadcastReceiver;    private BroadcastReceiver messageReceiver;    private BroadcastReceiver contactsReceiver;

    private Runnable dismissRunnable;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                toggleSlidingLayerOnUiThread();
                break;
            case R.id.more:
            case R.id.notificationPanel:
                toggleSlidingLayerOnUiThread();
                // The same request code 10020 is used for the notifications screen from the
                // slider, so one result path serves both entry points.
                startActivityForResult(new Intent(HomeScreenActivity.this,SystemNotificationsActivity.class), 10020);
                break;
            case R.id.shortcut_pull_call_layout:
                drawerLayout.closeDrawers();
                startPullCall(false);
                break;

            case R.id.shortcut_more_layout:
                Logger.d(TAG,"Onclick of More");
                drawerLayout.closeDrawers();
                // The view is registered only long enough to open the menu once, so the menu comes
                // from this click and is not attached to the view for later long presses.
                registerForContextMenu(view);
                openContextMenu(view);
                unregisterForContextMenu(view);
                break;

            case R.id.presence_container:
                if (NetworkStatus.getInstance().isOnline(this) && IrisUtils.isPresenceComponentEnabled()) {
                    openServiceScreen();
                }else{
                    openUserProfile();
                }
                break;
            case R.id.slider_header:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                openUserProfile();
                break;

            case R.id.joinRoomId:
                drawerLayout.closeDrawers();
                prepareRoomAction();
                joinOrLeaveRoom();
                break;
            case R.id.callRoomId:
                drawerLayout.closeDrawers();
                prepareRoomAction();
                XsiUser user=ContactStore.getInstance().getCurrentUser();
                // When canStartCall returns true, a context menu offers the call choices;
                // otherwise a call is started at once with type 1.
                if(CallManager.getInstance().canStartCall(user)) {
                    registerForContextMenu(view);
                    openContextMenu(view);
                    unregisterForContextMenu(view);
                }else{
                    CallManager.getInstance().startCall(this, user, 1);
                }
                break;

            case R.id.sliderNotificationPanel:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                startActivityForResult(new Intent(HomeScreenActivity.this, SystemNotificationsActivity.class), 10020);
                break;
            case R.id.call_progress_bar:
                if (CallSession.getInstance().isCallActive()) {
                    CallSession.getInstance().endCall();
                }
                break;
            case R.id.toolbar_cancel:
                popBackStack2(false);
                break;
        }
    }


    /**
     * Teardown run during sign-out. Any exception is logged and the remaining steps are skipped,
     * so a failure early on can leave receivers registered.
     */
    private void cleanUpData() {
        Logger.d(TAG,"[logout] HomeScreenActivity cleanUpData Started");
        try {

            if(adapter!=null && menuItems!=null){
                menuItems.clear();
                scheduleRecyclerRefresh();
            }

            MessagesFragment messagesFragment = (MessagesFragment) getSupportFragmentManager()
                    .findFragmentByTag(MessagesFragment.TAG);
            if (messagesFragment != null) {
                messagesFragment.clearMessages();
            }
            // A WebView must be created on the UI thread, so the cache clear is posted there while
            // the rest of the cleanup continues on the calling thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearWebViewCache();
                }
            });


            clearCookies();

            unregisterLocalReceiver(gcmReceiver);
            unregisterLocalReceiver(this.callReceiver);
            unregisterLocalReceiver(this.contactsReceiver);
            unregisterLocalReceiver(this.broadcastReceiver);
            // The message receiver is removed through the tracked path, unlike the local receivers
            // above.
            unregisterTrackedReceiver(this.messageReceiver);
        } catch (Exception e) {
            Logger.e(TAG,"[logout] "+e.getMessage(),e);
        }
        Logger.d(TAG,"[logout] HomeScreenActivity cleanUpData Completed");
    }


    private void clearWebViewCache(){
        // A throwaway WebView is enough, because clearCache works on the cache shared by the app's
        // WebViews; passing true also removes the disk files.
        WebView webView =new WebView(this);
        webView.clearCache(true);

    }


    public boolean isSigningOut() {
        return signingOut;
    }

    public void signOut(boolean isTokenError) {
        // Set before cleanup so the back-stack listener ignores fragment changes made during
        // teardown.
        signingOut = true;
        Logger.d(TAG,"[logout] Signing out...");
        cleanUpData();
        ((IrisApp) IrisUtils.getContext()).signOut(isTokenError, this);
    }


    private void clearCookies(){

        try{
            // From API 22 the cookie calls act directly and flush persists the removal. Older
            // releases need CookieSyncManager to push the change to storage.
            if(Build.VERSION.SDK_INT >= 22){
                Logger.d(TAG, "clear cookies above lollipop");
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            }else{
                Logger.d(TAG, "clear cookies below lollipop");
                CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
                cookieSyncMngr.startSync();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.removeSessionCookie();
                cookieSyncMngr.stopSync();
                cookieSyncMngr.sync();
            }



        }catch (Exception e){
            Logger.e(TAG,"Error while clearing cookies",e);
        }
    }


    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent i = item.getIntent();
        String voipNumber = null;
        // A calling number in the item's intent sends the call to that number; without one the
        // call goes to the current user.
        if(i!=null && i.hasExtra(CALLING_NUMBER))
            voipNumber = i.getStringExtra(CALLING_NUMBER);

        switch (item.getItemId()) {
            case R.id.video_call:
                Logger.d(TAG,"Establishing video call");
                if(!TextUtils.isEmpty(voipNumber))
                    CallManager.getInstance().startCallToNumber(this,voipNumber,2);
                else {
                    XsiUser xsiUser = ContactStore.getInstance().getCurrentUser();
                    CallManager.getInstance().startCall(this, xsiUser, 2);
                }
                break;
            case R.id.voice_call:
                Logger.d(TAG,"Establishing voice call");
                if(!TextUtils.isEmpty(voipNumber))
                    CallManager.getInstance().startCallToNumber(this,voipNumber,1);
                else {
                    XsiUser xsiUser = ContactStore.getInstance().getCurrentUser();
                    CallManager.getInstance().startCall(this, xsiUser, 1);
                }

                break;

            case R.id.copyMyRoomInvitation:
                Logger.d(TAG,"Onclick of Copy My Room Invitation");
                String roomInviteMessage = RoomManager.getInstance().getRoomInvitation();
                if (!TextUtils.isEmpty(roomInviteMessage)) {
                    IrisUtils.copyToClipboard(this, roomInviteMessage);
                }else
                    Toast.makeText(this, getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();
                break;
            case R.id.copyGuestJoinLink:
                Logger.d(TAG,"Onclick of Copy Guest Join Link");
                String guestUrl = RoomManager.getInstance().getGuestJoinLink();
                if(!TextUtils.isEmpty(guestUrl)) {
                    IrisUtils.copyToClipboard(this, guestUrl);
                }else
                    Toast.makeText(this, getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();
                break;
            case R.id.emailMyRoomInvitation:
                Logger.d(TAG,"Onclick of Email My Room Invitation");
                String emailMessage = RoomManager.getInstance().getRoomInvitation();
                if(!TextUtils.isEmpty(emailMessage)) {
                    String subject = String.format(getString(R.string.myroom_invitation_subject),
                            getString(R.string.app_full_name));
                    IrisUtils.sendEmailWithAttachment(this, subject, emailMessage, null, null);
                }else
                    Toast.makeText(this, getString(R.string.unable_to_process), Toast.LENGTH_SHORT).show();
                break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press on either call-room view skips the choice menu and starts the call
        // directly.
        if (view.getId() == R.id.shortcut_call_room_layout || view.getId() == R.id.callRoomId) {
            drawerLayout.closeDrawers();
            XsiUser xsiUser = ContactStore.getInstance().getCurrentUser();
            CallManager.getInstance().startCall(this, xsiUser, 4097);
            return true;
        }
        return false;
    }

    /**
     * Each call starts a new timeout task and posts dismissRunnable again. Earlier posts are not
     * cancelled.
     */
    public void scheduleTimeout(){
        new BackgroundTimeoutTask(this).start();
        handler.postDelayed(dismissRunnable, DISMISS_PROGRESS_DELAY);
    }

    public void postHomeSetup(){
        // Posting defers the setup to a later pass of the handler's message loop instead of
        // running it inside the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setUpHomeScreen();
            }
        });

    }

    private void setUpHomeScreen(){
        if(drawerLayout.isDrawerOpen(Gravity.START))
            updateRoomButtons();
        setCallLogEnabled(false);
        updateSliderMenu();
        menuRecyclerView.setAdapter(adapter);
        // One hour is 3,600,000 ms.
        CallSession.getInstance().setTimeout(TimeUnit.HOURS.toMillis(1));

        updateNavigationButton(true,this,-1);

        // Each run of setUpHomeScreen adds another listener, so a repeated setup leads to repeated
        // toolbar updates for every change.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if(signingOut)
                    return;
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // While the menu pane is active, the toolbar follows the fragment in menu_frame.
                // Otherwise it follows content_frame and the titles are refreshed as well.
                if(isMenuPaneActive()) {
                    Fragment menuFrag = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
                    updateToolbarForFragment(menuFrag);
                }else {
                    updateToolbarForFragment(frag);
                    updateToolbarTitles((TextView)toolbar.findViewById(R.id.toolbar_subtitle),
                            (TextView)toolbar.findViewById(R.id.toolbar_title));
                }
                Logger.d(TAG, "onBackStackChange " + frag);

                // The drawer refresh is posted so it runs after the back-stack change has
                // completed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        runDeferredUpdate();
                    }
                });
            }

            private void runDeferredUpdate() {
                refreshDrawerState();
            }
        });
    }

    /**
     * Builds the drawer items from a typed array whose entries each reference a per-item array.
     * Items are filtered by mode and feature flags. Groups left with no visible children are
     * dropped, and a placeholder goes in at index 0. If an exception occurs, whatever was built so
     * far is returned without the placeholder.
     */
    private ArrayList<SliderItem> loadSliderItems(Context context, int arrayId) {
        Resources resources = context.getResources();
        TypedArray itemMap = resources.obtainTypedArray(arrayId);
        ArrayList<SliderItem> list = new ArrayList<>();
        try {
            HashMap<Integer, ArrayList<SliderItem>> modeMap = new HashMap<>();
            for (int i = 0; i < itemMap.length(); i += 1) {
                TypedValue v = new TypedValue();
                itemMap.getValue(i, v);
                SliderItem item = loadSliderItem(context, v.resourceId);

                if(IrisUtils.isMlOrSoftPhoneWithoutPresence()) {
                    // The cut-off id depends on the landing page. Ids are compared numerically, so
                    // this filter relies on the order of the menu id values.
                    int dividerId = getLandingPage() == DeploymentModel.TargetType.WEB_VIEW ? R.integer.menu_divider_id_2 :
                            (getLandingPage() == DeploymentModel.TargetType.DIAL_PAD ? R.integer.menu_dialpad_id : R.integer.menu_call_history_id);
                    if(item.getId()<=resources.getInteger(dividerId) &&
                            item.getId()!= resources.getInteger(R.integer.menu_directory_id) &&
                            item.getId()!= resources.getInteger(R.integer.menu_dialpad_id) &&
                            item.getId()!= resources.getInteger(R.integer.menu_divider_id_2)) {
                        continue;
                    }
                }

                // The item is added first and removed below if filtered, so the list.contains
                // checks in the group handling see the filtered result.
                list.add(item);
                if(item.getId()==getResources().getInteger(R.integer.menu_favorites_id) && !FeatureFlags.getInstance().isSocialEnabled()){
                    list.remove(item);
                }
                else if(item.getId()==getResources().getInteger(R.integer.menu_groups_id) && !FeatureFlags.getInstance().isSocialEnabled()){
                    list.remove(item);
                }else if(item.getId() == getResources().getInteger(R.integer.menu_use_voip)){
                    if(!IrisUtils.isVoipOptionsEnabled()){
                        Logger.d(TAG, "VOIP not enabled, removing VOIP option from side menu");
                        list.remove(item);
                    }else {
                        ConfigDetailsBean configDetailsBean = IrisUtils.getConfigBean();
                        // The VoIP switch stays only when a config exists, the deployment is not
                        // VoIP-only, and VoIP calling is enabled. The selection state is still set
                        // on the item even when it has been removed.
                        boolean allowUserSwitch = configDetailsBean != null
                                && !configDetailsBean.isOnlyVoIPCallingModeSupported()
                                && configDetailsBean.isCallVoipEnabled();
                        if (!allowUserSwitch) {
                            Logger.d(TAG, "VOIP is the only dialing options, So removed the use-voip UI");
                            list.remove(item);
                        }
                        boolean isUsingVoipCall = CallSession.getInstance().isVoipCallActive()
                                && CallSettings.getInstance().getOutgoingCallOption() == 3;
                        Logger.d(TAG, "Outgoing Call Option :" + isUsingVoipCall);
                        item.setVoipSelected(isUsingVoipCall);
                    }
                }else if(item.getId() == getResources().getInteger(R.integer.menu_dialpad_id)) {
                    if(isDialpadEnabled() && getLandingPage() != DeploymentModel.TargetType.DIAL_PAD) {
                        item.setEnabled(!CallSession.getInstance().isCallActive()); //Dialpad is disabled while a call is active
                    }else {
                        list.remove(item);
                    }
                }else if(item.getId()==getResources().getInteger(R.integer.menu_voicemail)) {
                    if(!IrisUtils.canCallVoicemail()) {
                        list.remove(item);
                    }else{
                        item.setEnabled(NetworkStatus.getInstance().isOnline(this));
                    }
                }
                else if (item.getId() == getResources().getInteger(R.integer.menu_message_id) || item.getId()==getResources().getInteger(R.integer.menu_divider_id_1)) {
                    if (!IrisUtils.isFullMode() || getLandingPage() == DeploymentModel.TargetType.MESSAGING) {
                        list.remove(item);
                    }
                }else if(item.getId()==resources.getInteger(R.integer.menu_call_history_id)) {
                    if (getLandingPage() == DeploymentModel.TargetType.RECENT_CALLS || !IrisUtils.isCallHistoryEnabled()) {
                        list.remove(item);
                    }
                }else if(item.getId() == resources.getInteger(R.integer.menu_help_id)) {
                    if(TextUtils.isEmpty(getString(R.string.helpURL))) {
                        list.remove(item);
                    }
                }

                //Handle collapsible items
                if ((item.getParentId()) != 0) {
                    ArrayList<SliderItem> menuSubItems = modeMap.get(item.getParentId());
                    if (menuSubItems == null) {
                        menuSubItems = new ArrayList<SliderItem>();
                        if(list.contains(item))
                            menuSubItems.add(item);
                        modeMap.put(item.getParentId(), menuSubItems);
                    } else {
                        if(list.contains(item))
                            menuSubItems.add(item);
                    }
                }
            }
            //Remove group items that have no remaining children
            Set<Integer> keys = modeMap.keySet();
            for(Integer key : keys) {
                ArrayList<SliderItem> childList = modeMap.get(key);
                if(childList == null || childList.size() == 0)
                    list.remove(new SliderItem(key, 0, 0));
            }

            //Placeholder item at the top of the list
            list.add(0, new SliderItem(0, 0, 0));
        } catch (Exception e) {
            Logger.e(TAG,"Exception while getting slider items",e);
        } finally {
            itemMap.recycle();
        }

        return list;

    }

    /**
     * The positions inside the per-item array come from integer resources. The hint is read only
     * when there are more than 3 entries and the group only when there are more than 4. The group
     * entry holds the resource id of an integer, which is resolved to the parent id. If
     * construction fails, this returns null, and the caller's getId call throws into its catch.
     */
    private SliderItem loadSliderItem(Context context, int resId) {
        SliderItem item = null;

        Resources resources = context.getResources();
        TypedArray navigationIcons = resources.obtainTypedArray(resId);
        try {
            item = new SliderItem(
                    navigationIcons.getInt(resources.getInteger(R.integer.actionId), 0),
                    navigationIcons.getResourceId(resources.getInteger(R.integer.string), 0),
                    navigationIcons.getResourceId(resources.getInteger(R.integer.drawable), 0));
            if(navigationIcons.length()>3) {
                item.setHintResId(navigationIcons.getResourceId(resources.getInteger(R.integer.actionHint), 0));
            }
            if(navigationIcons.length()>4) {
                int groupLabelId = navigationIcons.getResourceId(resources.getInteger(R.integer.groupId), 0);
                item.setParentId(resources.getInteger(groupLabelId));
            }

        } catch (Exception e) {
            Logger.e(TAG,"Exception while getting slider items",e);
        } finally {
            navigationIcons.recycle();
        }
        return item;
    }

    /**
     * Does nothing once fastLoginDone is set. On tablets not landing on messaging, the request is
     * usually routed to the split view, and arguments must be non-null there because getInt and
     * getBoolean are called on it.
     */
    public void showMainFragment(Bundle arguments, FragmentManager fragmentManager) {
        if (fastLoginDone) {
            Logger.d(TAG, "Can't launch app is in background");
            return;
        }
        if(getResources().getBoolean(R.bool.isTablet) &&
                getLandingPage() != DeploymentModel.TargetType.MESSAGING) {
            SplitViewFragment fragment1 = (SplitViewFragment) getSupportFragmentManager().findFragmentByTag("SplitViewFragment");
            // With no split view, or one showing the messages detail, the arguments are wrapped
            // under "details" and the split view is opened with id 2008.
            if(fragment1 == null || fragment1.hasDetailFragment(MessagesFragment.TAG)) {
                Bundle arg = new Bundle();
                arg.putBundle("details", arguments);
                arg.putInt("fragmentId", 2008);
                showSplitView (arg);
                return;
            }
            if(arguments.getInt("fragmentId", -1) == -1) {
                arguments.putInt("fragmentId", 2009);
                showSplitView(arguments);
                return;
            }
        }

        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();
        MessagesFragment messagesFragment = (MessagesFragment) fragmentManager
                .findFragmentByTag(MessagesFragment.TAG);
        // The messages fragment is paused before the tabs fragment replaces the content.
        if (messagesFragment != null)
            messagesFragment.setPaused(true);
        try{
            // Flag 1 is POP_BACK_STACK_INCLUSIVE, which also pops the existing ParentTabsFragment
            // entry. The IllegalStateException thrown after state is saved is ignored.
            fragmentManager.popBackStack(ParentTabsFragment.TAG, 1);
        }catch (IllegalStateException e){}

        if(menuItem!=null && menuItem.isActionViewExpanded()) {
            menuItem.collapseActionView();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);

        ParentTabsFragment fragment = new ParentTabsFragment();
        fragment.setArguments(arguments);

        if(!getResources().getBoolean(R.bool.isTablet)) {
            popBackStackExceptTarget();
        }

        transaction.replace(R.id.content_frame,
                fragment,
                ParentTabsFragment.TAG);
        transaction.addToBackStack(ParentTabsFragment.TAG);
        // Allowing state loss lets this commit run after onSaveInstanceState, at the cost of the
        // transaction not being restored with the saved state.
        transaction.commitAllowingStateLoss();
        if (getResources().getBoolean(R.bool.isTablet) && arguments.getBoolean("remove_view", false)) {
            CommonDialogFragment frag = (CommonDialogFragment)getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
            if(frag != null)
                frag.dismiss();
        }
    }
}

package org.belrito.iris.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.c.Logger;
import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.verizon.business.digital.mobile.connect.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.app.AppComponent;
import org.belrito.iris.b.CallController;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.customviews.SquaredLinearLayoutManager;
import org.belrito.iris.datamodel.NotificationModel;
import org.belrito.iris.datamodel.SliderItem;
import org.belrito.iris.fragments.ParentTabsFragment;
import org.belrito.iris.fragments.NativeContactFragment;
import org.belrito.iris.fragments.PreferencesFragment;
import org.belrito.iris.fragments.PrimaryWebFragment;
import org.belrito.iris.fragments.CallsFragment;
import org.belrito.iris.fragments.ContactProfileFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.g.ActivityCallback;
import org.belrito.iris.g.LocationHelper;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.i.NotificationController;
import org.belrito.iris.i.PresenceManager;
import org.belrito.iris.i.SessionManager;
import org.belrito.iris.util.DynamicBrandingUtils;
import org.belrito.iris.util.IrisUtils;

public class HomeScreenActivity extends ActivityNavigator implements MenuItem.OnMenuItemClickListener,
        View.OnClickListener, View.OnLongClickListener, SearchView.OnQueryTextListener, ActivityHost,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MemberAdapter.AdapterListener, ActivityCallback {

    MenuItem menuItem;
    private View contentView;
    private Toolbar toolbar;
    private Toolbar secondaryToolbar;
    private DrawerLayout drawerLayout;
    private RecyclerView menuRecyclerView;
    private MemberAdapter adapter;
    private ArrayList<SliderItem> menuItems;
    private View.OnClickListener clickListener;
    private RelativeLayout footerLayout;
    private TextView titleView;
    private TextView subtitleView;
    private TextView noItemText;
    private Drawable defaultNavIcon;
    private Handler handler = new Handler();
    private boolean fromVoiceCall = false;
    private Intent pendingIntent;
    private Dialog dialog;

    private AppComponent appComponent;
    private RelativeLayout disconnectedBanner;
    private List<BroadcastReceiver> registeredReceivers = new ArrayList<>();
    private boolean fastLoginDone;
    private Intent missedCallIntent;
    private GoogleApiClient googleApiClient;
    private Status connectionStatus;
    private LocationHelper locationHelper;
    private SlidingLayer slidingLayer;
    private ImageView avatarView;
    private TextView notificationText;
    private TextView dndView;
    private ViewGroup callProgressBar;
    private CheckedChangeListener checkedChangeListener;
    private LinkedHashMap<Fragment, Fragment.SavedState> savedFragmentStates;
    private BroadcastReceiver broadcastReceiver;

    private void handleLocationResult(LocationSettingsResult result1) {
        connectionStatus = result1.getStatus();
        switch (connectionStatus.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Logger.d("HomeScreenActivity", "Location::log Device Location service is already enabled.");
                if (locationHelper != null) {
                    // Inside the SUCCESS branch this comparison is always true, so the helper is
                    // only ever told the service is on. Other status codes leave the helper
                    // uninformed and only update connectionStatus.
                    locationHelper.onLocationServiceStatus(connectionStatus.getStatusCode() == LocationSettingsStatusCodes.SUCCESS);
                }
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    Logger.d("HomeScreenActivity", "Location::log Requesting for user action to enabled the Device Location service for balanced power accuracy.");
                    // Show the dialog by calling startResolutionForResult(),
                    // and check the result in onActivityResult().
                    connectionStatus.startResolutionForResult(HomeScreenActivity.this, 10010);
                } catch (IntentSender.SendIntentException e) {
                    Logger.exception("HomeScreenActivity", e.getMessage(), e);
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d("HomeScreenActivity", "onNewIntent called " + intent.getAction());

        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        // Logout and de-register both sign out, and nothing below runs for them. Only logout also
        // finishes the activity.
        if ("action_logout".equals(getIntent().getAction()) || "action_de_register".equals(getIntent().getAction())) {
            signOut(false);
            if ("action_logout".equals(getIntent().getAction())) {
                finish();
            }
            return;
        }
        appComponent.handleIntent(this, intent);
        PresenceManager.getInstance().handleIntent(this, intent);
        handleModuleIntent(intent);
    }

    private void handleModuleIntent(Intent intent) {
        Logger.d("HomeScreenActivity", "Handel calling module intent");
        if (intent != null) {
            // A voicemail action with voicemail disabled falls to the branch below and goes to the
            // call handler like any other intent. Voicemail is opened only with a live session,
            // and only once runWhenReady lets it run.
            if ("action_voicemail".equalsIgnoreCase(intent.getAction()) && CallController.getInstance().isVoicemailEnabled()) {
                if (SessionManager.getInstance().getSession() != null) {
                    runWhenReady(this::openVoicemail);
                }
            } else if (CallController.isInitialized()) {
                // After fast login, a missed-calls intent is parked in missedCallIntent instead of
                // being handled now. Returning here also skips handleSettingsIntent for that
                // intent.
                if ("action_missed_calls".equalsIgnoreCase(intent.getAction()) && fastLoginDone) {
                    missedCallIntent = intent;
                    return;
                }
                CallController.getInstance().getCallHandler(HomeScreenActivity.this).handleIntent(intent);
            }

        }
        // This also runs for a null intent and for intents no branch above consumed.
        handleSettingsIntent(intent);
    }


    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        // The client is built at most once and is not connected here.
        if (googleApiClient == null) {
            Logger.e("HomeScreenActivity", "Building Google API Client for GCM");
            googleApiClient = new GoogleApiClient.Builder(HomeScreenActivity.this)
                    .addConnectionCallbacks(HomeScreenActivity.this)
                    .addOnConnectionFailedListener(HomeScreenActivity.this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Rebuilds the slider menu items.
     */
    public void updateSliderMenu() {
        Logger.d("HomeScreenActivity", "update slider menu");
        // The same list instance is cleared and refilled rather than replaced, since it is the
        // instance handed to the adapter on the first call.
        if (menuItems == null) {
            menuItems = new ArrayList<>();
        } else {
            menuItems.clear();
        }
        // Items load in this order: the base array, then the web link, voicemail and pull-call
        // entries.
        menuItems.addAll(loadSliderItems(this, R.array.leftslidemenu));
        createWebLinkMenu();
        updateVoicemailMenu();
        updatePullCallMenu();

        if (adapter == null) {
            adapter = new MemberAdapter(this, menuItems, this);
            adapter.setOnClickListener((View.OnClickListener) this);
            if (!IrisUtils.isLongPressDisabled()) {
                adapter.setOnLongClickListener((View.OnLongClickListener) this);
            }
            checkedChangeListener = new CheckedChangeListener();
            adapter.setOnCheckedChangeListener(checkedChangeListener);
        } else {
            // Later rebuilds only post a refresh through contentView, which requires getUiControls
            // to have run.
            contentView.post(() -> refreshSliderMenu());
        }
    }

    private void refreshSliderMenu() {
        scheduleRecyclerRefresh();
    }

    /**
     * Posts a refresh of the dial pad menu item.
     */
    public void scheduleDialpadRefresh() {
        handler.post(() -> refreshDialpadMenu());

    }

    private void refreshDialpadMenu() {
        // Nothing is updated until the adapter exists, i.e. until updateSliderMenu has run once.
        if (isDialpadEnabled() && adapter != null) {
            // do not hide dial pad slider item if landing screen is dial pad
            if (getLandingPage() != DeploymentModel.TargetType.DIAL_PAD) {
                SliderItem dialPad = loadSliderItem(this, R.array.menu_dialpad);
                // A freshly loaded item is matched with contains/indexOf, so the lookup relies on
                // SliderItem equality, not identity. The match is then replaced by the fresh item
                // carrying the new visibility.
                if (menuItems != null && menuItems.contains(dialPad)) {
                    // The dial pad entry is hidden while a call is active.
                    dialPad.setVisible(!CallController.getInstance().hasActiveCall());
                    int index = menuItems.indexOf(dialPad);
                    menuItems.set(index, dialPad);
                    scheduleRecyclerRefresh();
                }
            }
            if (getLandingPage() == DeploymentModel.TargetType.RECENT_CALLS) {
                CallsFragment fragment = (CallsFragment) getSupportFragmentManager().findFragmentByTag(CallsFragment.TAG);
                if (fragment != null) {
                    fragment.refresh();
                }
            }

            Fragment fragment = null;
            if (getResources().getBoolean(R.bool.isTablet)) {
                FragmentManager fragmentManager = getCommonDialogChildManager();
                if (fragmentManager != null) {
                    fragment = fragmentManager.findFragmentByTag(DialPadFragment.TAG);
                }
            } else {
                fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
            // Only a dial pad with launch mode 0 is closed. Tablets show it in the common dialog,
            // and phones show it in content_frame on the back stack.
            if (fragment != null && fragment instanceof DialPadFragment && ((DialPadFragment) fragment).getLaunchMode() == 0) {
                if (getResources().getBoolean(R.bool.isTablet)) {
                    dismissCommonDialog();
                } else {
                    try {
                        // POP_BACK_STACK_INCLUSIVE also removes the entry tagged with
                        // DialPadFragment.TAG itself. An IllegalStateException from the pop is
                        // swallowed, so the dial pad may stay open.
                        getSupportFragmentManager().popBackStack(DialPadFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (IllegalStateException e) {// Do nothing
                    }
                }
            }

        }
    }

    /**
     * Utility method to check whether dial pad is enabled in the server configuration
     *
     * @return {@link boolean}, Return whether dial pad is enabled or disabled
     */
    public boolean isDialpadEnabled() {
        ConfigDetailsBean details = getConfigDetails();
        if (details != null) {
            return details.isDialpadDisplayEnabled();
        }
        // With no server configuration yet, the dial pad counts as enabled.
        return true;
    }

    /**
     * Remove menu item from menu items array list
     *
     * @param itemResId {@link Integer}, Hold slider menu item resource id
     */
    private void removeMenuItem(int itemResId, boolean status) {
        SliderItem sliderItem = loadSliderItem(this, itemResId);
        // Only the first equal item is removed, and a refresh is scheduled only when something was
        // removed.
        if (menuItems != null && menuItems.contains(sliderItem)) {
            menuItems.remove(sliderItem);
            scheduleRecyclerRefresh();
        }
    }

    /**
     * Insert a menu item before another menu item
     *
     * @param itemResId {@link Integer}, Hold slider menu item resource id to add
     * @param position  {@link Integer}, Hold resource id of the menu item to insert before
     */
    private void insertMenuItem(int itemResId, int position) {
        SliderItem sliderItem = loadSliderItem(this, itemResId);
        // The item is never added twice. The anchor is given by resource id, not list index.
        if (menuItems.contains(sliderItem)) {
            return;
        }
        if (itemResId == R.array.menu_usevoip) {
            // The VoIP item always enters the menu unchecked.
            sliderItem.setChecked(false);
        }
        SliderItem item = loadSliderItem(this, position);
        int index = menuItems.indexOf(item);
        // If the anchor item is not in the list, nothing is inserted, but a refresh is still
        // scheduled. menuItems is not null-checked here, so updateSliderMenu must have run first.
        if (index != -1) {
            menuItems.add(index, sliderItem);
        }
        scheduleRecyclerRefresh();
    }

    public void refreshActiveFragment() {
        PreferencesFragment fragment = (PreferencesFragment) getSupportFragmentManager().findFragmentByTag(PreferencesFragment.TAG);
        if (fragment != null) {
            fragment.refresh();
        }
    }


    @Override
    public void getUiControls(View rootView) {
        drawerLayout = findViewById(R.id.DrawerLayout);
        secondaryToolbar = findViewById(R.id.menu_tool_bar);
        toolbar = findViewById(R.id.content_tool_bar);
        disconnectedBanner = findViewById(R.id.network_error_bar);
        contentView = findViewById(R.id.slider);
        menuRecyclerView = findViewById(R.id.RecyclerView);
        callProgressBar = findViewById(R.id.call_progress_bar);
        defaultNavIcon = ContextCompat.getDrawable(this, R.drawable.action_menu);
        IrisUtils.tintDrawable(defaultNavIcon, R.color.PrimaryText);
        secondaryToolbar.setBackgroundColor(DynamicBrandingUtils.getColor(this, R.color.PrimaryBackground));
        secondaryToolbar.setNavigationIcon(defaultNavIcon);
        toolbar.setBackgroundColor(DynamicBrandingUtils.getColor(this, R.color.PrimaryBackground));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView = findViewById(R.id.callRoomId);
        titleView.setOnClickListener(this);
        titleView.setTextColor(DynamicBrandingUtils.getColor(this, R.color.TertiaryBackground));
        subtitleView = findViewById(R.id.joinRoomId);
        subtitleView.setOnClickListener(this);
        subtitleView.setTextColor(DynamicBrandingUtils.getColor(this, R.color.TertiaryBackground));
        footerLayout = findViewById(R.id.rooms_layout_root);
        noItemText = findViewById(R.id.no_item_selected);
        noItemText.setTextColor(DynamicBrandingUtils.getColor(this, R.color.DimmedText));
        noItemText.setBackgroundColor(DynamicBrandingUtils.getColor(this, R.color.ContentBackground));
    }

    /**
     * Shows the landing screen when no view is given, sizes the slider on tablets
     * and sets up the slider drawer
     */
    private void updateSliderLayout(View view) {
        // Without a given view, the landing page's fragment is shown first. Any landing type not
        // listed falls back to messages.
        if (view == null) {
            if (getLandingPage() == DeploymentModel.TargetType.WEB_VIEW) {
                showPrimaryWebFragment(false);
            } else if (getLandingPage() == DeploymentModel.TargetType.RECENT_CALLS) {
                showCallsFragment((Bundle) null, (FragmentManager) null);
            } else if (getLandingPage() == DeploymentModel.TargetType.DIAL_PAD) {
                showDialPad(null, null);
            } else {
                showMessages();
            }
        }
        setupContentPane();
        if (getResources().getBoolean(R.bool.isTablet)) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            if (IrisUtils.isLandscape()) {
                // Tablet slider widths are in raw pixels. Landscape uses a third of the width.
                // Portrait uses 60% below 600 px, 50% up to 800 px and 43% above, so 500 px gives
                // 300, 800 gives 400 and 1200 gives 516.
                params.width = displayMetrics.widthPixels / 3;
            } else {
                final int width = displayMetrics.widthPixels;
                if (width < 600) {
                    params.width = (int) (displayMetrics.widthPixels * .60);
                } else if (width <= 800) {
                    params.width = (int) (displayMetrics.widthPixels * .5);
                } else {
                    params.width = (int) (displayMetrics.widthPixels * .43);
                }
            }
            contentView.setLayoutParams(params);
        }
        setupDrawer();
    }

    /**
     * Sets up the slider drawer
     */
    private void setupDrawer() {

        menuRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // The notification listener is added one second after setup instead of immediately.
        handler.postDelayed(() -> registerNotificationListener(), 1000L);
        menuRecyclerView.setLayoutManager(new SquaredLinearLayoutManager(this));
        callProgressBar.setOnClickListener(HomeScreenActivity.this);
        postHomeSetup();

        if (!IrisUtils.isGuestMode()) {
            // Server configuration is fetched at setup and again on every drawer open, except in
            // guest mode.
            refreshServerConfig();
        }

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                // Any exception while refreshing on drawer open is logged and swallowed, so a
                // failed refresh never breaks opening the drawer.
                try {
                    if (adapter != null) {
                        CallController.getInstance().startCallsRefresh(360000L);
                        hideSoftKeyboard();
                        if (NotificationController.getInstance().getCount() > 0) {
                            adapter.getNotificationHolder().setVisibility(View.VISIBLE);
                            // The newest notification is taken as the last list entry. This relies
                            // on a non-zero count meaning a non-empty list.
                            NotificationModel model = (NotificationModel) NotificationController.getInstance().getNotifications()
                                    .get(NotificationController.getInstance().getNotifications().size() - 1);
                            adapter.getNotificationHolder().bind(getApplicationContext(), model);
                        } else {
                            adapter.getNotificationHolder().setVisibility(View.GONE);
                        }
                        fetchPresence(10000L, false);
                        if (!IrisUtils.isGuestMode()) {
                            refreshServerConfig();
                        }
                        stopRoomCallbacks();
                        updateRoomButtons();
                        scheduleRecyclerRefresh();
                    }
                } catch (Exception e) {
                    Logger.exception("HomeScreenActivity", e.getMessage(), e);
                }
            }

            @Override
            public void onDrawerClosed(final View drawerView) {
                if (isSecondaryLanding() && getLandingPage() == DeploymentModel.TargetType.WEB_VIEW) {

                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(PrimaryWebFragment.TAG);
                    if (fragment != null) {
                        PrimaryWebFragment primaryWebFragment = (PrimaryWebFragment) fragment;
                        primaryWebFragment.resumeWebView();
                    }
                }
                if (menuRecyclerView.getLayoutManager() != null) {
                    // The menu is scrolled back to the top on close, so the next open starts at
                    // the first item.
                    menuRecyclerView.getLayoutManager().scrollToPosition(0);
                }
            }

            @Override
            public void onDrawerStateChanged(final int newState) {

            }
        });
        updateNavigationButton(true, null, -1);
        // One listener is kept and reused when the drawer is set up again.
        if (clickListener == null) {
            clickListener = v -> toggleDrawer(v);
        }
        secondaryToolbar.setNavigationOnClickListener(clickListener);
        tintOverflowButton();
        setupNotificationPanel();
    }

    private void registerNotificationListener() {
        NotificationController.getInstance().addListener(this);
    }

    private void toggleDrawer(View view) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Utility method to check whether given menu item is allowed by the configuration
     *
     * @param menuId {@link Integer}, Hold slider menu item id
     * @return {@link boolean}, Return true if menu item id is allowed or else it return false
     */
    private boolean isMenuItemAllowed(int menuId) {
        switch (menuId) {
            case 1005:
            case 1006:
            case 1007:
            case 1009:
            case 1013:
            case 1014:
            case 1015:
            case 1034:
                return true;
            // Voicemail (1025) is allowed only when voicemail is enabled. Otherwise it falls to
            // default, where it is always rejected because only 1018 can pass there.
            case 1025:
                if (CallController.getInstance().isVoicemailEnabled()) {
                    return true;
                }
                // fall through
            default:
                ConfigDetailsBean bean = getConfigDetails();
                if (bean != null) {
                    final LinkBean linkBean = bean.getLinkBean();
                    // only a non-direct link item is allowed here
                    return menuId == 1018 && linkBean != null && !linkBean.getType().equals("direct");

                }
                return false;
        }
    }

    private void refreshServerConfig() {
        final ApiService downLoadApiService = ApiService.getInstance();
        downLoadApiService.fetchServerConfig();
    }

    public void clearHttpCallback() {
        final ApiService apiService = ApiService.getInstance();
        // Passing null detaches any callback previously set on the shared ApiService.
        apiService.setCallback((retrofit2.Callback) null);
    }

    private void setupNotificationPanel() {
        slidingLayer = findViewById(R.id.slidingLayer);
        slidingLayer.setStickTo(-5);
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) slidingLayer.getLayoutParams();
        rlParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        rlParams.height = getResources().getDimensionPixelSize(R.dimen.layer_height);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        slidingLayer.setLayoutParams(rlParams);
        avatarView = findViewById(R.id.cancel);
        Drawable drawable = avatarView.getDrawable();
        if (drawable != null) {
            // mutate() keeps the tint on this drawable instance instead of on every drawable
            // sharing the same resource state.
            IrisUtils.tintDrawable(drawable.mutate(), R.color.TertiaryContentText);
        }
        avatarView.setOnClickListener(this);
        findViewById(R.id.notificationPanel).setOnClickListener(this);
        notificationText = findViewById(R.id.notification);
        dndView = findViewById(R.id.notificationCount);
        TextView more = findViewById(R.id.more);
        more.setOnClickListener(this);
        more.getPaint().setUnderlineText(true);
    }

    public void showNotification(final NotificationModel dataModel) {
        notificationText.setText(dataModel.getMessage());
        // The count badge is hidden when there are no notifications.
        if (NotificationController.getInstance().getCount() > 0) {
            dndView.setVisibility(View.VISIBLE);
            dndView.setText(String.format(getString(R.string.notification_count), NotificationController.getInstance().getCount()));
        } else {
            dndView.setVisibility(View.GONE);
        }
        // The close control shows only for notification types 1012 and 1018.
        if (dataModel.getType() == 1012 || dataModel.getType() == 1018) {
            avatarView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setVisibility(View.GONE);
        }
        notifyDataModel(dataModel);
        refreshHamburgerIcon();
    }

    /**
     * Returns the number of fragments held by the fragment manager
     *
     * @return number of non-null fragments
     */
    private int countFragments() {
        FragmentManager mgr = getSupportFragmentManager();
        int count = 0;
        final List<Fragment> fragments = mgr.getFragments();
        for (Fragment fragment : fragments) {
            // Null entries in the fragment list are not counted.
            if (fragment != null) {
                count++;
            }
        }
        return count;
    }

    private boolean isOnRootScreen() {
        final DeploymentModel.TargetType landingPage = getLandingPage();
        final Fragment visibleFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Only one entry in the back stack or only one fragment: this is the root screen
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 || countFragments() == 1 || isSecondaryLanding()) {
            return true;
        } else if (visibleFragment != null) {
            // Messaging landing page with the tabs fragment on screen
            if (landingPage == DeploymentModel.TargetType.MESSAGING && visibleFragment instanceof ParentTabsFragment) {
                return true;
                // Calls landing page with a contact fragment on screen
            } else if (landingPage == DeploymentModel.TargetType.RECENT_CALLS) {
                if (visibleFragment instanceof ContactProfileFragment || visibleFragment instanceof NativeContactFragment) {
                    return true;
                }
            }
        }
        return false;
    }

}

package org.belrito.iris.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.common.notification.ThreadNotification;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.umslibrary.response.MessageResponse;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.model.XsiUser;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.verizon.business.digital.mobile.connect.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.call.CallController;
import org.belrito.iris.call.ui.CallDialog;
import org.belrito.iris.callbacks.ActivityCallback;
import org.belrito.iris.callbacks.LocationHelper;
import org.belrito.iris.datamodel.db.ConferenceRoomBean;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.CallDialogFragment;
import org.belrito.iris.fragments.CallForwardFragment;
import org.belrito.iris.fragments.CallsFragment;
import org.belrito.iris.fragments.ContactsFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.EditDetailsFragment;
import org.belrito.iris.fragments.EditSettingsFragment;
import org.belrito.iris.fragments.MeetingFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.PrimaryWebFragment;
import org.belrito.iris.fragments.UserProfileFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.CallManager;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.managers.NetworkStatus;
import org.belrito.iris.managers.PermissionHelper;
import org.belrito.iris.managers.PresenceRenderer;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.notification.ScfNotificationManager;
import org.belrito.iris.push.IMHeadService;
import org.belrito.iris.state.CallState;
import org.belrito.iris.util.IrisUtils;
import org.belrito.iris.util.PasswordUtils;
import org.belrito.iris.util.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeScreenActivity extends ActivityNavigator implements
        MenuItem.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener,
        SearchView.OnQueryTextListener, ActivityHost, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MemberAdapter.AdapterListener, ActivityCallback {

    private static final String Label = "HomeScreenActivity";

    private LinkedHashMap<Fragment, Fragment.SavedState> savedFragmentStates;

    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver callReceiver;
    private boolean fastLoginDone;
    private boolean deferDeepLink;
    private Intent pendingIntent;
    private Intent lastIntent;

    MenuItem menuItem;
    private Toolbar toolbar;
    private Toolbar secondaryToolbar;
    private DrawerLayout drawerLayout;
    private GoogleApiClient googleApiClient;
    private LocationHelper locationHelper;
    private NetworkStateReceiver connectivityReceiver = new NetworkStateReceiver();
    private LocationRequest locationRequest = null;
    private MemberAdapter adapter;

    private Handler handler = new Handler();
    private List<BroadcastReceiver> receivers = new ArrayList<>();
    private ViewGroup callProgressBar;

    public void handleIntent(Intent intent2) {
        if (intent2 == null) {
            return;
        }
        if (this.fastLoginDone) {
            this.lastIntent = intent2;
            return;
        }

        this.lastIntent = null;
        String msgId = intent2.getStringExtra("msgId");
        if (!TextUtils.isEmpty(msgId)) {
            Logger.e("DeepLink", "Launching the ChatWindowFragment by using Message Id");
            dismissDialogFragments();
            openMessageById(msgId);
            return;
        }
        List<String> recipientsId = intent2.getStringArrayListExtra("recipients");
        String launchType = intent2.getStringExtra("launch-type");
        if ("message".equalsIgnoreCase(intent2.getStringExtra("launch-action"))) {
            if (IrisUtils.isFullMode()) {
                String threadId = intent2.getStringExtra("threadId");
                if (threadId != null) {
                    Logger.e("DeepLink", "Launching the ChatWindowFragment by using Thread Id");
                    dismissDialogFragments();
                    openConversation(threadId, recipientsId, launchType);
                    return;
                }
                return;
            }
            return;
        }
        if (deferDeepLink || IrisUtils.getConfigBean() != null) {
            launchCallFromIntent(intent2);
            pendingIntent = null;
        } else if (intent2.hasExtra("launch-action")) {
            pendingIntent = intent2;
        }
    }

    private void dismissDialogFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismiss();
            }
        }
    }

    private void launchCallFromIntent(Intent intent2) {
        String launchType = intent2.getStringExtra("launch-type");
        List<String> recipients = intent2.getStringArrayListExtra("recipients");
        String launchAction = intent2.getStringExtra("launch-action");
        if (!TextUtils.isEmpty(launchAction) && !"call".equalsIgnoreCase(launchAction)) {
            Logger.d("HomeScreenActivity", "Action not supported " + launchAction);
        } else if (TextUtils.isEmpty(launchType)) {
            CallController.getInstance().handleDeepLink(launchAction, recipients);
        } else if (recipients != null && recipients.size() > 0) {
            String recipient = recipients.get(0);
            if ("number".equalsIgnoreCase(launchType)) {
                Logger.d("DeepLink", "Calling Number thru deep link : number=" + recipient);
                dialNumber(IrisUtils.stripPhoneSeparators(recipient.replace(" ", "")));
                return;
            }
            Logger.d("DeepLink", "Calling Room thru deep link : type=" + launchType + ", recipient=" + recipient);

            ContactBean contactBean = ((IrisApp) getApplicationContext()).getDbHelper().findContact(recipient);

            String bridgeNo = null;

            if (contactBean != null) {
                if ("contact".equalsIgnoreCase(launchType)) {
                    String contactNo = IrisUtils.getPreferredIdentifier(contactBean);
                    Logger.d("DeepLink", "Calling Number thru deep link : number=" + recipient);
                    dialNumber(contactNo);
                    return;
                }
                Iterator<ConferenceRoomBean> iterator;
                List<ConferenceRoomBean> conferenceRoomBeans = contactBean.getConferenceRooms();
                if (conferenceRoomBeans != null) {
                    for (iterator = conferenceRoomBeans.iterator(); iterator.hasNext(); ) {
                        ConferenceRoomBean conferenceRoomBean = iterator.next();
                        if (conferenceRoomBean.getRoomType().intValue() == 3) {
                            bridgeNo = SessionManager.getBridgeNumber(conferenceRoomBean.getBridgeAddress());
                            Logger.d("DeepLink",
                                    "Deep link invocation. Found bridge details in DB for " + recipient
                                            + "\tBridge: " + bridgeNo + ", roomId: " + conferenceRoomBean.getRoomId());
                            break;
                        }
                    }
                }
            }

            if (bridgeNo == null) {
                IrisUtils.showProgressDialog(this, "");
                new Thread(() -> lookUpContactForDeepLink(recipient, launchType)).start();
            } else {
                CallState.getInstance().setPendingCall(null);
                CallManager.getInstance().callContact(this, contactBean, 1);
            }
        }
    }

    private void lookUpContactForDeepLink(String recipient, String launchType) {
        Logger.d("DeepLink", "Deep link Requesting contact details for " + recipient);
        final XsiUser contact = SessionManager.getInstance().findContact(recipient);
        if (contact != null) {
            if ("contact".equalsIgnoreCase(launchType)) {
                String contactNo = IrisUtils
                        .getPreferredIdentifier(ContactStore.getInstance().toContactBean(contact));
                runOnUiThread(() -> startCallToNumber(contactNo));
            } else {
                CallState.getInstance().setPendingCall(null);
                runOnUiThread(() -> startCallWithUser(contact));
            }
        } else {
            Logger.d("DeepLink", "Deep link invocation failed for type " + launchType + " for " + recipient);
        }
    }

    private void startCallToNumber(String callNumber) {
        CallManager.getInstance().callNumber(this, callNumber, 1);
    }

    private void startCallWithUser(XsiUser contact) {
        CallManager.getInstance().callUser(this, contact, 1);
    }

    private void openMessageById(String messageId) {
        new Thread(() -> fetchMessageAndOpen(messageId)).start();
    }

    private void fetchMessageAndOpen(String messageId) {
        IrisApp irisApplication = (IrisApp) getApplication();
        final MessageBean message = irisApplication.getDbHelper().getMessageById(messageId);
        if (message == null) {
            return;
        }
        runOnUiThread(() -> onMessageLoaded(message));
    }

    private void onMessageLoaded(MessageBean message) {
        showMessage(message);
    }

    private void openConversation(String threadId, List<String> recipientsId, String chatMode) {
        new Thread(() -> findConversationAndOpen(threadId, chatMode, recipientsId)).start();
    }

    private void findConversationAndOpen(String threadId, String chatMode, List<String> recipientsId) {
        IrisApp irisApplication = (IrisApp) getApplication();
        if (IrisUtils.isScfNotificationEnabled()) {
            ThreadNotification notification = ScfNotificationManager.getInstance().findByThreadId(threadId);
            if (notification != null) {
                MessageBean message = ScfNotificationManager.getInstance().toMessageBean(notification);
                runOnUiThread(() -> displayMessage(message));
                return;
            }
        }
        ArrayList<MessageBean> messages = irisApplication.getDbHelper().getMessagesForThread(threadId, 1, chatMode);
        if (messages != null && messages.size() != 0) {
            runOnUiThread(() -> openMessageList(messages));
            return;
        }
        if (recipientsId == null || recipientsId.size() == 0) {
            return;
        }
        // No stored conversation: build placeholder contacts from the deep link recipients
        List<XsiUser> createdContacts = new ArrayList<>();
        for (String rtcDeeplinkContactId : recipientsId) {
            XsiUser xsiUser = new XsiUser();
            xsiUser.setUserId(rtcDeeplinkContactId);
            xsiUser.setContactId(rtcDeeplinkContactId);
            xsiUser.setFirstName("");
            xsiUser.setLastName("");
            xsiUser.setDisplayName("");
            xsiUser.setEmail("");
            xsiUser.setNumber("");
            xsiUser.setExtension("");
            createdContacts.add(xsiUser);
        }
        runOnUiThread(() -> openNewChat(createdContacts, chatMode));
    }

    private void displayMessage(MessageBean message) {
        showMessage(message);
    }

    private void openNewChat(List<XsiUser> recipients, String launchType) {
        int chatType;
        boolean isOneOneChat = false;
        if ("chat".equalsIgnoreCase(launchType)) {
            chatType = 2;
        } else {
            chatType = 4;
        }
        startChat(isOneOneChat, recipients, chatType);
        IrisUtils.hideProgressDialog();
    }

    private void openMessageList(ArrayList<MessageBean> messages) {
        MessageBean lastMessage = messages.get(0);
        showMessage(lastMessage);
    }

    private int getPasswordExpiryWarnDays() {
        int passwordExpiryWarnDays;
        ConfigDetailsBean configDetailsBean = IrisUtils.getConfigBean();
        if (configDetailsBean != null) {
            passwordExpiryWarnDays = configDetailsBean.getPasswordExpiryWarnBeforeDays(
                    getResources().getInteger(R.integer.passwordExpiryWarnBeforeDays));
        } else {
            passwordExpiryWarnDays = getResources().getInteger(R.integer.passwordExpiryWarnBeforeDays);
        }
        return passwordExpiryWarnDays;
    }

    private void checkPasswordExpiry() {
        if (!IrisUtils.isUpdatePasswordMenuEnabled()) {
            return;
        }
        UserProfileData userProfileData = SessionManager.getInstance().getUserProfileData();
        if (userProfileData != null) {
            String daysBeforePasswordExpiry = userProfileData.getPasswordExpiresDays();
            if (!TextUtils.isEmpty(daysBeforePasswordExpiry)) {
                long expiryDays = IrisUtils.parseLongOrMax(daysBeforePasswordExpiry);
                long passwordExpiryWarnDays = (long) getPasswordExpiryWarnDays();
                Logger.d(Label,
                        "Checking the Password expiry to show the dialog asking the user to update the password. [ExpiryDays:" + daysBeforePasswordExpiry + "]");
                if (expiryDays > 0 && expiryDays <= passwordExpiryWarnDays) {
                    long lastShown = PreferenceStore.getInstance()
                            .getPasswordExpiryShownTime(ApiService.getInstance().getUserId());
                    // show the warning at most once a day
                    if (System.currentTimeMillis() >= 86400000 + lastShown) {
                        Logger.d(Label, "Displaying Password Expiry dialog");
                        IrisUtils.showPasswordExpiryMessage(this, expiryDays);
                        return;
                    }
                    return;
                } else if (expiryDays <= 0) {
                    Logger.d(Label,
                            "Launching the Update Password page since the password was already expired.[ExpiryDays:" + daysBeforePasswordExpiry + "]");
                    PasswordUtils.launchUpdatePassword(this);
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        Logger.d(Label, "User profile Data is null, skipping expiry check");
        if (PreferenceStore.readBoolean("connect.app.SIGN_OUT", false)) {
            PreferenceStore.writeBoolean("connect.app.SIGN_OUT", false);
            signOut(false);
        }
    }

    private void checkTokenExpiry() {
        final Long ONE_DAY = (long) 24;
        final int NOTIFY_ON_HOURS = 72;

        Long expiresAt = PreferenceStore.getTokenExpiry();
        if (expiresAt != -1) {
            Long expiryMillis = expiresAt * 1000;

            long hours = TimeUnit.MILLISECONDS.toHours(expiryMillis - System.currentTimeMillis());
            Logger.d(Label,
                "Checking the token expiration to show the dialog asking the user to relogin. [ExpiryDays:" + expiryMillis + "]");
            // number of whole days left before the token expires
            int dayCount = Integer.MAX_VALUE;
            if (hours > NOTIFY_ON_HOURS && hours <= 96) {
                dayCount = 3;
            } else if (hours > (NOTIFY_ON_HOURS - ONE_DAY) && hours <= NOTIFY_ON_HOURS) {
                dayCount = 2;
            } else if (hours > ONE_DAY && hours <= NOTIFY_ON_HOURS - ONE_DAY) {
                dayCount = 1;
            } else if (hours <= ONE_DAY) {
                dayCount = 0;
            }

            if (dayCount <= 3) {
                IrisUtils.showTokenExpiryMessage(this, dayCount);
            }
        }
    }

    public void onConfigDownloadComplete() {
        handler.post(this::refreshLandingPage);
    }

    private void refreshLandingPage() {
        Logger.d(Label, "On config download complete");

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        if (!isFragmentPersistent(fragment)
                && fragment instanceof PrimaryWebFragment
                && getConfigDetails() != null && getConfigDetails().getDeploymentModel() != null) {
            LinkBean.Link link = getConfigDetails().getDeploymentModel().getLandingPageLink();
            if (link != null && !TextUtils.isEmpty(link.getUrl())) {
                PrimaryWebFragment primaryWebFragment = (PrimaryWebFragment) fragment;
                String loggedInUrl = primaryWebFragment.getLoadedUrl();
                if (link.getUrl().equals(loggedInUrl)
                        && !TextUtils.isEmpty(primaryWebFragment.getPageTitle())) {
                    primaryWebFragment.updateLandingPage(getConfigDetails().getDeploymentModel().getLandingPageLink());
                    return;
                }
                Logger.d(Label, "Refresh landing page");
                primaryWebFragment.setLoaded(false);
                primaryWebFragment.setLandingPage(getConfigDetails().getDeploymentModel().getLandingPageLink());
                primaryWebFragment.reload();
            }
        }
    }

    public void showCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (!(fragment == null || fragment instanceof ContactsFragment)) {
            updateToolbarForFragment(fragment);
        }
    }

    public void updateToolbarForFragment(Fragment f) {
        executeWhenReady(this::invalidateOptionsMenu);
        final int MIN_WIDTH_FOR_HEADING = 100;

        if (f instanceof CallDialog) {
            toolbar.setVisibility(View.GONE);
        } else {
            updateToolbarVisibility();
        }

        if (f instanceof EditSettingsFragment || f instanceof EditDetailsFragment
                || f instanceof UserProfileFragment || f instanceof CallForwardFragment
                || f instanceof MeetingFragment) {
            TextView cancelText = (TextView) toolbar.findViewById(R.id.toolbar_cancel);
            cancelText.setText(R.string.save);
            cancelText.setVisibility(View.VISIBLE);

            cancelText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            int excludeWidth = cancelText.getMeasuredWidth()
                    + getResources().getDimensionPixelSize(R.dimen.toolbar_nav_icon_width)
                    + MIN_WIDTH_FOR_HEADING;
            View mToolbarButtonPanel = toolbar.findViewById(R.id.customToolbarRoot);
            if (mToolbarButtonPanel != null) {
                ViewGroup.LayoutParams toolbarButtonPanelParams = mToolbarButtonPanel.getLayoutParams();
                toolbarButtonPanelParams.width = size.x - excludeWidth;
                mToolbarButtonPanel.setLayoutParams(toolbarButtonPanelParams);
            }
        } else {
            TextView cancelText = (TextView) toolbar.findViewById(R.id.toolbar_cancel);
            if (cancelText != null) {
                cancelText.setText(R.string.cancel);
                cancelText.setVisibility(View.GONE);
            }
            View mToolbarButtonPanel = toolbar.findViewById(R.id.customToolbarRoot);
            if (mToolbarButtonPanel != null) {
                ViewGroup.LayoutParams toolbarButtonPanelParams = mToolbarButtonPanel.getLayoutParams();
                toolbarButtonPanelParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mToolbarButtonPanel.setLayoutParams(toolbarButtonPanelParams);
            }
        }
        if ((getLandingPage() == DeploymentModel.TargetType.MESSAGING && f instanceof MessagesFragment) ||
                (getLandingPage() == DeploymentModel.TargetType.WEB_VIEW && f instanceof PrimaryWebFragment) ||
                (getLandingPage() == DeploymentModel.TargetType.RECENT_CALLS && f instanceof CallsFragment) ||
                (getLandingPage() == DeploymentModel.TargetType.DIAL_PAD && f instanceof DialPadFragment)) {
            setNavigationButton(true, null, -1);
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 1
                && getLandingPage() == DeploymentModel.TargetType.WEB_VIEW
                && f instanceof PrimaryWebFragment) {
            ((PrimaryWebFragment) f).notifyLifecycle(101);
        }
        updateCallBar();
    }

    public void updateCallBar() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (CallController.getInstance().isCallActive() && (getResources().getBoolean(R.bool.isTablet)
                || isSplitScreen() || (!(fragment instanceof CallDialog)
                && !(fragment instanceof CallDialogFragment) && !(fragment instanceof DialPadFragment)))) {
            setStatusBarColor(R.color.SymbolicRed);
            callProgressBar.setVisibility(View.VISIBLE);
        } else {
            TextView textView = callProgressBar.findViewById(R.id.callProgressText);
            textView.setText("");
            setStatusBarColor(R.color.PrimaryBackground);
            callProgressBar.setVisibility(View.GONE);
            int delayMillis = 200;
            new Handler().postDelayed(this::refreshHamburgerIcon, delayMillis);
        }
    }

    public void setCallProgressText(String string) {
        if (callProgressBar.getVisibility() == View.VISIBLE) {
            TextView textView = callProgressBar.findViewById(R.id.callProgressText);
            textView.setText(string);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        applyAppearanceMode();
        if (fastLoginDone) {
            startSessionServices(true);
        } else {
            handler.post(this::onDelayedStart);
        }
    }

    private void onDelayedStart() {
        startSessionServices(false);
    }

    private void startSessionServices(boolean isFastLogin) {
        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                PresenceRenderer.getInstance().setApiClient(googleApiClient);
            } else {
                googleApiClient.connect();
            }
        }
        try {
            registerTrackedReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            Logger.error(Label, e.getMessage(), e);
        }
        if (NetworkStatus.getInstance().isNetworkAvailable(this)) {
            if (PreferenceStore.getBoolean("FORCE_MH", false) || IrisUtils.isBackgroundTimeoutExceeded() || IrisUtils.isPresenceComponentEnabled()) {
                PreferenceStore.putBoolean("FORCE_MH", false);
                Logger.d(Label, "Request for get messages");
                ApiService.getInstance().getMessages(PreferenceStore.getLastSyncTime(),
                        new Callback<MessageResponse>() {
                            @Override
                            public void onResponse(Call<MessageResponse> call, Response<MessageResponse> response) {
                                if (IrisUtils.isPresenceComponentEnabled()) {
                                    Logger.d(Label, "Get Presence");
                                    clearHttpCallback();
                                    runOnUiThread(this::runDeferredUpdate);
                                }
                            }

                            private void runDeferredUpdate() {
                                refreshTopFragment(false);
                            }

                            @Override
                            public void onFailure(Call<MessageResponse> call, Throwable t) {
                            }
                        });
            }
        }
        PreferenceStore.getInstance();
        PreferenceStore.writeLong("BACKGROUND_START_TIME", 0L);
        stopService(new Intent(this, IMHeadService.class));
        if (isFastLogin) {
            executeWhenReady(this::checkPasswordExpiry);
            if (getLandingPage() == DeploymentModel.TargetType.WEB_VIEW) {
                Fragment f = getSupportFragmentManager().findFragmentByTag(PrimaryWebFragment.TAG);
                if (f != null) {
                    ((PrimaryWebFragment) f).notifyLifecycle(100);
                }
            }
        }
    }

    public void checkLocationPermission(LocationHelper locationHelper) {
        PermissionHelper.withLocationPermission(this, () -> startLocationUpdates(locationHelper));
    }

    private void startLocationUpdates(LocationHelper locationHelper) {
        this.locationHelper = locationHelper;
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(60 * 1000);
        locationRequest.setFastestInterval(60 * 60 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(locationSettingsResult -> handleLocationResult(locationSettingsResult));

        if (googleApiClient != null && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }
}

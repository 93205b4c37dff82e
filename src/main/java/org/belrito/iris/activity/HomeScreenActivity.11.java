package org.belrito.iris.activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.common.fragments.RefreshableFragment;
import com.belrito.android.log.Logger;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.model.XsiUser;
import com.google.android.gms.common.api.GoogleApiClient;
import com.verizon.business.digital.mobile.connect.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.analytics.Analytics;
import org.belrito.iris.conference.ConferenceHelper;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.datamodel.SliderItem;
import org.belrito.iris.fragments.ConferenceParticipantsFragment;
import org.belrito.iris.fragments.ConversationFragment;
import org.belrito.iris.fragments.ParentTabsFragment;
import org.belrito.iris.fragments.ChatListFragment;
import org.belrito.iris.fragments.ParticipantsFragment;
import org.belrito.iris.fragments.PresenceFragment;
import org.belrito.iris.fragments.SettingsFragment;
import org.belrito.iris.fragments.PreferencesFragment;
import org.belrito.iris.fragments.PrimaryWebFragment;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.fragments.ContactsFragment;
import org.belrito.iris.helpers.LocationHelper;
import org.belrito.iris.helpers.ActivityCallback;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.managers.RoomIdResolver;
import org.belrito.iris.managers.RoomManager;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.menu.SliderFragment;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.DynamicBrandingUtils;
import org.belrito.iris.util.IrisUtils;
import org.belrito.iris.widget.CallFeatureWidgetProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen host. Tablets route screens through a split view or a common dialog, while phones
 * swap fragments in content_frame and menu_frame, so most lookups here branch on R.bool.isTablet.
 */
public class HomeScreenActivity extends ActivityNavigator implements MenuItem.OnMenuItemClickListener, View.OnClickListener,
        View.OnLongClickListener, SearchView.OnQueryTextListener, ActivityHost,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        MemberAdapter.AdapterListener, ActivityCallback {
    private static final String TAG = "HomeScreenActivity";

    private View contentView;
    private AccessibilityManager accessibilityManager;
    private TextView titleView;
    private TextView subtitleView;
    private RelativeLayout footerLayout;
    private Toolbar toolbar;

    private MemberAdapter adapter;
    private DrawerLayout drawerLayout;

    private Intent pendingIntent;

    private LocationHelper locationHelper;
    private Toolbar secondaryToolbar;
    private Dialog dialog;
    private long backPressTime = 0;
    private boolean fromVoiceCall = false;
    MenuItem menuItem;
    private List<BroadcastReceiver> receivers = new ArrayList<>();

    public boolean isCallFragmentShowing() {
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            SplitViewFragment splitViewFragment = (SplitViewFragment) getSupportFragmentManager().findFragmentByTag("SplitViewFragment");
            return splitViewFragment != null && (!splitViewFragment.isFragmentHidden(ChatListFragment.TAG)
                    || !splitViewFragment.isFragmentHidden(ParentTabsFragment.TAG));
        }
        if (getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof ChatListFragment) {
            return true;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return fragment instanceof ChatListFragment || fragment instanceof ParentTabsFragment;
    }

    public void refreshTopFragment(boolean manualRefresh) {
        if (getLandingPage() == DeploymentModel.TargetType.WEB_VIEW) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            if (f instanceof PrimaryWebFragment) {
                // The web page reloads automatically only when the back stack holds exactly one
                // entry. A manual refresh always reloads.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1 || manualRefresh) {
                    ((PrimaryWebFragment) f).reload();
                }
            }
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if(fragment instanceof SliderFragment){
            ((SliderFragment) fragment).refresh();
        }
    }

    /**
     * The landing page is stored as an enum ordinal, and -1 means unset. An out-of-range ordinal
     * throws, is logged, and falls back to MESSAGING, as does the unset case.
     */
    public DeploymentModel.TargetType getLandingPage() {
        int page = AppPreferences.getInt("landing_page", -1);

        if (page != -1) {
            try {
                return DeploymentModel.TargetType.values()[page];
            } catch (Exception e) {
                Logger.error(TAG,"Error while get landing page",e);
            }
        }
        return DeploymentModel.TargetType.MESSAGING;
    }

    private void handleSettingsIntent(Intent intent) {
        Logger.d(TAG, "handleSettingIntent");

        // getAction() may be null, and "x".equalsIgnoreCase(null) is false, so past this guard the
        // action is non-null and is one of the two names, matched ignoring case.
        if (intent == null || !("notification_settings".equalsIgnoreCase(intent.getAction()) ||
                "widget_settings".equalsIgnoreCase(intent.getAction())))
            return;

        if (intent.getAction().equalsIgnoreCase("notification_settings")) {
            Analytics.getInstance().trackEvent("Settings - Notification", "call control settings - notification");
        } else {
            Analytics.getInstance().trackEvent("Settings - Widget", "call control settings - widget");
        }


        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if(isTablet){
            Bundle bundle = new Bundle();
            bundle.putInt("fragmentId", 2006);
            bundle.putBoolean("KEY_BUNDLE_LAUNCH_CALL_FROM", IrisUtils.isDualPersonaEnabled());
            showCommonDialog(bundle);
        }else{
            FragmentManager manager = getSupportFragmentManager();
            // This keeps a second preferences screen from being stacked on top of an open one.
            if (manager.findFragmentByTag(PreferencesFragment.TAG) != null){
                return;
            }
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);

            // Unless contacts is showing, the stack is trimmed to its first entry so preferences
            // sits directly above it. popBackStackImmediate is synchronous, so the count drops on
            // each pass.
            if (!(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContactsFragment)) {
                while (manager.getBackStackEntryCount() > 1) {
                    manager.popBackStackImmediate();
                }
            }
            boolean launch_call_from = IrisUtils.isDualPersonaEnabled();
            PreferencesFragment fragment = new PreferencesFragment();
            Bundle args = new Bundle();
            args.putBoolean("KEY_BUNDLE_LAUNCH_CALL_FROM",launch_call_from);
            fragment.setArguments(args);
            transaction.replace(R.id.content_frame, fragment, PreferencesFragment.TAG);
            transaction.addToBackStack(null);

            // The search action view is collapsed before the screen is swapped.
            if (menuItem != null && menuItem.isActionViewExpanded())
                menuItem.collapseActionView();
            // This commit does not throw if state was already saved, for example when the intent
            // arrives while paused, but the change can then be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Walks the fragment tree depth first, child managers included. The first matching instanceof
     * branch wins, so a fragment that fits several types gets only one onCallStateChanged call. An
     * exception stops the remaining fragments of that manager only, because each nested call has
     * its own catch.
     */
    private void propagateToFragments(FragmentManager fragmentManager, boolean fromVoiceCall) {
        if (fragmentManager != null) {
            try {
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment != null) {
                        // Only fragments still attached to an activity are notified. Children of
                        // any added fragment are visited either way.
                        if (fragment.getActivity() != null && fragment.isAdded()) {
                            if (fragment instanceof PresenceFragment)
                                ((PresenceFragment) fragment).onCallStateChanged(fromVoiceCall);
                            else if (fragment instanceof ConversationFragment)
                                ((ConversationFragment) fragment).onCallStateChanged(fromVoiceCall);
                            else if (fragment instanceof SettingsFragment)
                                ((SettingsFragment) fragment).onCallStateChanged(fromVoiceCall);
                            else if (fragment instanceof RefreshableFragment)
                                ((RefreshableFragment) fragment).onCallStateChanged(fromVoiceCall);
                        }
                        if (fragment.isAdded())
                            propagateToFragments(fragment.getChildFragmentManager(), fromVoiceCall);
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    private void updateCallControlWidget(Context context) {
        if (IrisUtils.isXsiWidgetEnabled() && getResources().getBoolean(R.bool.xsiWidgetEnabled)) {
            Logger.d(TAG, "update XSI Widget");
            IrisUtils.setComponentEnabled(1, CallFeatureWidgetProvider.class);
            if (IrisUtils.isCallControlNotificationEnabled() || IrisUtils.isCallControlWidgetEnabled())
                IrisUtils.startForegroundAction(this, "notification_signin_call_from");
            else
                IrisUtils.startForegroundAction(this, "notification_signin");
        } else {
            AppPreferences.putBoolean("call_control_notification", false);
            IrisUtils.startForegroundAction(context, "notification_signout");
            IrisUtils.setComponentEnabled(2, CallFeatureWidgetProvider.class);
        }
    }

    public void refreshSliderFragment() {
        FragmentManager fragmentManager;
        if(getResources().getBoolean(R.bool.isTablet)){
            // On tablets the slider lives inside the common dialog. That manager can be null when
            // no dialog is shown, and then nothing is refreshed.
            fragmentManager = getCommonDialogChildManager();
        }else{
            fragmentManager = getSupportFragmentManager();
        }
        if(fragmentManager != null){
            SliderFragment sliderFragment = (SliderFragment) fragmentManager.findFragmentByTag(SliderFragment.TAG);
            if(sliderFragment != null){
                sliderFragment.refreshList();
            }
        }
    }

    public void makeViewsAccessible() {
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            ChatListFragment fragment = (ChatListFragment) getSupportFragmentManager().findFragmentByTag(ChatListFragment.TAG);
            if (fragment != null && fragment.getView() != null) {
                fragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                // secondaryToolbar is dereferenced without a check, so it must be set whenever the
                // chat list view exists.
                secondaryToolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
    }

    public void makeViewsInaccessible() {
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            ChatListFragment fragment = (ChatListFragment) getSupportFragmentManager().findFragmentByTag(ChatListFragment.TAG);
            if (fragment != null && fragment.getView() != null) {
                // Hides the chat list and toolbar, including their descendants, from accessibility
                // services. This happens only while accessibility is enabled.
                fragment.getView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                secondaryToolbar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            }
        }
    }

    /**
     * Visibility rules for the room footer. The states are compared as raw numbers, and any value
     * other than 1 or 2 hides the subtitle.
     */
    private void updateRoomButtons() {
        XsiUser user = ContactStore.getInstance().getSelf();
        int roomState = RoomIdResolver.getInstance().getRoomState(user);
        UserProfileData userProfileData = SessionManager.getInstance().getUserProfile();
        if (roomState == 2) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(R.string.join_room);
            titleView.setVisibility(View.GONE);
            if (footerLayout.getVisibility() == View.GONE) {
                footerLayout.setVisibility(View.VISIBLE);
            }
        } else if (roomState == 1) {
            subtitleView.setVisibility(RoomIdResolver.getInstance().isJoinRoomAvailable() ? View.VISIBLE : View.GONE);
            titleView.setVisibility(RoomIdResolver.getInstance().isCallRoomAvailable(user) ? View.VISIBLE : View.GONE);
            titleView.setText(IrisUtils.isPresenceHidden()? R.string.join_room : R.string.call_room);
            if (userProfileData != null) {
                String roomId = RoomIdResolver.getInstance().getRoomId(userProfileData.getUserId(), userProfileData.getImpId());
                if (RoomManager.getInstance().isJoined(roomId))
                    subtitleView.setText(R.string.menu_leave_room);
                else
                    subtitleView.setText(R.string.join_room);
            }
            if (!RoomIdResolver.getInstance().isJoinRoomAvailable()) {
                if (!RoomIdResolver.getInstance().isCallRoomAvailable(user)) {
                    footerLayout.setVisibility(View.GONE);
                }
            }
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        XsiUser self = ContactStore.getInstance().getSelf();
        // For every state but 2, title visibility is recomputed here, overriding what the state 1
        // branch set. A null self skips the room-call check.
        if (roomState != 2) {
            titleView.setVisibility(RoomIdResolver.getInstance().isCallRoomAvailable(user) ? View.VISIBLE : View.GONE);
            if (self != null) {
                if (!IrisUtils.isUcaasMode()) {
                    if (!RoomIdResolver.getInstance().isRoomCallAllowed(self)) {
                        titleView.setVisibility(View.GONE);
                    }
                }
            }
        }
        if (!IrisUtils.isUcaasMode()) {
            titleView.setOnLongClickListener(this);
        }
        // Final rule: the footer is shown exactly when the title or subtitle is visible, which
        // overrides earlier footer changes.
        if (titleView.getVisibility() == View.GONE && subtitleView.getVisibility() == View.GONE) {
            footerLayout.setVisibility(View.GONE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Looks in the split view first, then the activity. Returns null when no tabs fragment or no
     * current message exists.
     */
    public String getActiveWindowId() {
        FragmentManager fragmentManager = getSplitViewChildManager();
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        ParentTabsFragment fragment = (ParentTabsFragment) fragmentManager.findFragmentByTag(ParentTabsFragment.TAG);
        if (fragment != null) {
            MessageBean messageBean = fragment.getCurrentMessage();
            return messageBean != null ? messageBean.getWindowId() : null;
        }

        return null;
    }

    public boolean isActiveWindow(String windowId) {
        // Null or empty ids never match. The comparison ignores case.
        if (!TextUtils.isEmpty(windowId)) {
            return windowId.equalsIgnoreCase(getActiveWindowId());
        } else {
            return false;
        }
    }

    private Handler handler = new Handler();


    public void onCallEnded() {
        Logger.d(TAG, "ended");
        Logger.d("AutomaticUpdateCheck", "From - onCallended");
        if (fromVoiceCall) {
            fromVoiceCall = false;
        }
        // The refresh runs one second later on the handler's looper. The handler is built during
        // field initialisation, so that is the thread that constructed the activity.
        handler.postDelayed(() -> refreshAfterCallEnd(), 1000L);
    }

    private void refreshAfterCallEnd() {
        fetchPresence(0, true);
        setCallLogEnabled(true);
    }


    /**
     * Throttle: a request goes out only if none was sent, or the last was more than period ms ago.
     * backPressTime holds that last send time. For example, with period 30000 and the last send 10
     * s ago, nothing is sent. With period 0, only a call in the same millisecond is skipped.
     */
    private void fetchPresence(long period, boolean isCallEnded) {
        if (IrisUtils.isPresenceComponentEnabled()) {
            if (backPressTime == 0 || (System.currentTimeMillis() - backPressTime) > period) {
                Callback presenceCallback = null;
                if (isCallEnded) {
                    presenceCallback = new Callback<PresenceInfoResponse>() {
                        @Override
                        public void onResponse(Call<PresenceInfoResponse> call, Response<PresenceInfoResponse> response) {
                            // Retrofit calls onResponse for any HTTP reply, including error codes,
                            // so the screen is refreshed even then. Failures are ignored.
                            refreshHomeScreen();
                            if (getLandingPage() == DeploymentModel.TargetType.WEB_VIEW) {
                                Fragment f = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
                                if (f instanceof PrimaryWebFragment) {
                                    ((PrimaryWebFragment) f).refreshPresence();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<PresenceInfoResponse> call, Throwable throwable) {
                        }
                    };
                }
                ApiService.getInstance().requestPresenceInfo(presenceCallback);
                // The time is stamped when the request is issued, not when it succeeds, so a
                // failed request still blocks the next one for period ms.
                backPressTime = System.currentTimeMillis();
            }
        }
    }

    public void postMenuUpdate(boolean forceUpdate) {
        // contentView must already be set. post() is called on it directly, while the null check
        // inside refreshVoipMenu runs only later.
        contentView.post(() -> refreshVoipMenu(forceUpdate));

    }

    private void refreshVoipMenu(boolean forceUpdate) {
        // Nothing is rebuilt when the activity was launched with launch_login.
        if (contentView != null && !getIntent().getBooleanExtra("launch_login", false)) {
            if (adapter == null) return;
            SliderItem voipMenu = adapter.getItemById(getResources().getInteger(R.integer.menu_use_voip));
            boolean isVoipEnabled = IrisUtils.isDirectCallingAvailable();
            // The slider is rebuilt only when the VOIP item's presence disagrees with
            // availability, or when forced.
            if ((isVoipEnabled && voipMenu == null) || (!isVoipEnabled && voipMenu != null) || forceUpdate) {
                Logger.d(TAG, "VOIP option not listed, update slider menu list");
                updateSliderMenu();
            }
        }
    }

    /**
     * Finds the overflow button by its content description and tints and pads only the first
     * match.
     */
    public void tintOverflowButton() {

        final ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    final ArrayList<View> outViews = new ArrayList<>();
                    decorView.findViewsWithText(outViews, getResources().getString(R.string.more), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                    // The listener stays registered when no view is found or an exception occurs,
                    // so it runs again on the next layout pass. It is removed only after the first
                    // view found has been handled.
                    if (outViews.isEmpty() || outViews.get(0) == null) {
                        return;
                    }
                    if (outViews.get(0) instanceof androidx.appcompat.widget.AppCompatImageView) {
                        final androidx.appcompat.widget.AppCompatImageView overflow = (androidx.appcompat.widget.AppCompatImageView) outViews.get(0);
                        overflow.setPadding((int) getResources().getDimension(R.dimen.overflow_menu_left_margin), 0, (int) getResources().getDimension(R.dimen.overflow_menu_right_margin), 0);
                        overflow.setColorFilter(DynamicBrandingUtils.resolveColor(HomeScreenActivity.this, R.color.PrimaryText), PorterDuff.Mode.SRC_ATOP);
                    } else if (outViews.get(0) instanceof androidx.appcompat.widget.AppCompatImageButton) {
                        final androidx.appcompat.widget.AppCompatImageButton overflow = (androidx.appcompat.widget.AppCompatImageButton) outViews.get(0);
                        overflow.setPadding((int) getResources().getDimension(R.dimen.overflow_menu_left_margin), 0, (int) getResources().getDimension(R.dimen.overflow_menu_right_margin), 0);
                        overflow.setColorFilter(DynamicBrandingUtils.resolveColor(HomeScreenActivity.this, R.color.PrimaryText), PorterDuff.Mode.SRC_ATOP);
                    }
                    decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } catch (Exception e) {
                    Logger.error(TAG,"Error while setting OverflowButtonColor",e);
                }
            }
        });
    }

    public void launchRecentRoom() {
        if (getLandingPage() == DeploymentModel.TargetType.MESSAGING) return;
        if (!IrisUtils.isFullMode()) return;
        // The recent room id is cleared before the fragment check whenever that room is already
        // the active window.
        if (isActiveWindow(RoomManager.getInstance().getRecentRoomId()))
            RoomManager.getInstance().setRecentRoomId(null);
        FragmentManager fragmentManager;
        if (getResources().getBoolean(R.bool.isTablet)) {
            fragmentManager = getSplitViewChildManager();
        } else {
            fragmentManager = getSupportFragmentManager();
        }

        // Nothing is launched if a chat list or tabs fragment is already present.
        if (fragmentManager != null &&
                (fragmentManager.findFragmentByTag(ChatListFragment.TAG) != null ||
                        fragmentManager.findFragmentByTag(ParentTabsFragment.TAG) != null)) {
            return;
        }
        Logger.d(TAG, "launch recent joined room");
        showMessages();
    }

    private String getRoomTitle(MessageBean item) {
        // The other party is the recipient when this user sent the message, otherwise the sender.
        // A match with the own user id gives the "my room" title.
        String conversationId = item.isSender() ? item.getTo() : item.getFrom();
        if (!TextUtils.isEmpty(conversationId) && conversationId.equalsIgnoreCase(ApiService.getInstance().getUserId())) {
            return getResources().getString(R.string.my_room);
        } else {
            ContactBean contact = !TextUtils.isEmpty(conversationId) ? ContactStore.getInstance().findContact(conversationId) : null;
            String contactName = contact != null ? IrisUtils.getDbDisplayName(contact) : null;
            // Falls back to the raw id when no contact or name is found. If that id is null as
            // well, String.format prints "null".
            contactName = !TextUtils.isEmpty(contactName) ? contactName : conversationId;
            return String.format(getString(R.string.others_room), contactName);
        }
    }

    private String getConversationId(MessageBean item) {
        // The room is resolved from the other party. When the resolver gives null, the message's
        // window id is used.
        String conversationId = IrisUtils.isOwnMessage(item) ? item.getTo() : item.getFrom();
        String roomId = RoomIdResolver.getInstance().getRoomId(null, conversationId);
        return roomId == null ? item.getWindowId() : roomId;
    }

    private void launchParticipantsFragment(String room, String title) {
        Logger.d(TAG, "Launching Participants Fragment");
        ParticipantsFragment fragment = new ParticipantsFragment();
        Bundle args = new Bundle();
        args.putString("roomId", room);
        args.putString("toolbartitle", title);
        args.putBoolean("ShowSticky", true);
        fragment.setArguments(args);
        // Closing the participants dialog also hides any progress dialog.
        fragment.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        getDialogHelper().showDialog(fragment, ParticipantsFragment.TAG);
    }

    static private void onDialogDismissed(final DialogInterface dialog) {
        IrisUtils.hideProgressDialog();
    }

    public void showParticipants(Vector<XsiUser> userList) {
        Bundle args = new Bundle();
        args.putSerializable("participantlist", userList);

        if (getResources().getBoolean(R.bool.isTablet)) {
            args.putInt("fragmentId", 2012);
            showCommonDialog(args);
        } else {
            // On phones the conference helper is told first, and then the fragment goes into the
            // activity's own manager.
            ConferenceHelper.getInstance().onShowParticipants();
            showConferenceFragment(args, null);
        }

    }

    public void showConferenceFragment(Bundle args, FragmentManager fragmentManager) {
        Logger.e(TAG, "Launching Conference Participant Fragment");
        ConferenceParticipantsFragment fragment = new ConferenceParticipantsFragment();
        fragment.setArguments(args);

        FragmentTransaction fragmentTransaction;
        // A null manager means the activity's support manager.
        if (fragmentManager == null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
        } else {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.content_frame, fragment, ConferenceParticipantsFragment.TAG);
        // The fragment tag doubles as the back stack name, so popping by that name can return past
        // this screen.
        fragmentTransaction.addToBackStack(ConferenceParticipantsFragment.TAG);
        fragmentTransaction.commitAllowingStateLoss();
    }
}

package org.belrito.iris.activity;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrito.android.logging.Logger;
import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.xsilibrary.contact.XsiUser;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.verizon.business.digital.mobile.connect.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.customviews.SlidingLayer;
import org.belrito.iris.datamodel.NotificationData;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.AddLocationFragment;
import org.belrito.iris.fragments.CallForwardFragment;
import org.belrito.iris.fragments.CallForwardRingFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.ContactsFragment;
import org.belrito.iris.fragments.ConversationFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.PhoneNumberFragment;
import org.belrito.iris.fragments.PreferencesFragment;
import org.belrito.iris.fragments.UserProfileFragment;
import org.belrito.iris.fragments.VoiceMailFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.listeners.ActivityCallback;
import org.belrito.iris.listeners.LocationHelper;
import org.belrito.iris.managers.ContactManager;
import org.belrito.iris.managers.PermissionHelper;
import org.belrito.iris.managers.PresenceRenderer;
import org.belrito.iris.managers.RoomIdResolver;
import org.belrito.iris.managers.RoomManager;
import org.belrito.iris.managers.ServiceManager;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.util.IrisUtils;
import org.belrito.iris.util.NumberUtils;

public class HomeScreenActivity extends ActivityNavigator
		implements MenuItem.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener,
		SearchView.OnQueryTextListener, ActivityHost, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, MemberAdapter.AdapterListener,ActivityCallback {
    private Dialog dialog;
    private View contentView;
    private RelativeLayout footerLayout;
	private AccessibilityManager accessibilityManager;
    private TextView titleView;
    private TextView subtitleView;
    private TextView noItemText;
    private RelativeLayout disconnectedBanner;
    private boolean drawerEnabled;
    MenuItem menuItem;
    private Toolbar toolbar;
    private Toolbar secondaryToolbar;
    private MemberAdapter adapter;
    private DrawerLayout drawerLayout;
    private GoogleApiClient googleApiClient;
    private SlidingLayer slidingLayer;
    private String launchMessage;
    private LocationHelper locationHelper;
    private boolean backButtonShown = false;
    private long backPressTime = 0L;

    private List<BroadcastReceiver> receivers = new ArrayList<>();

   	private BroadcastReceiver broadcastReceiver;

	public void launchCallForwardSettings(int id,FragmentManager fm) {
		Logger.e("HomeScreenActivity", "Launching Call Forward Settings Screen");

		CallForwardFragment fragment = new CallForwardFragment();
		Bundle data = new Bundle();
		data.putInt("call_fwd_id", id);
		fragment.setArguments(data);
        // A null manager falls back to the activity's own; callers can pass a child manager to
        // host the screen in a nested container.
        if(fm == null)
            fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The first pair animates forward navigation and the second pair the reverse when the
		// entry is popped with Back.
		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.content_frame, fragment, CallForwardFragment.TAG);
		// The back stack entry is named by the same TAG, so Back returns to the previous screen in
		// content_frame.
		ft.addToBackStack(CallForwardFragment.TAG);

		// commitAllowingStateLoss lets the commit proceed after state has been saved, at the cost
		// of losing it if the activity is later restored.
		ft.commitAllowingStateLoss();
		makeViewsInaccessible();
	}

	public void launchCallForwardRing(int id,FragmentManager fm) {
		Logger.e("HomeScreenActivity", "Launching Call Forward Ring Screen");

		CallForwardRingFragment fragment = new CallForwardRingFragment();
		Bundle data = new Bundle();
		data.putInt("call_fwd_id", id);
		fragment.setArguments(data);
		if(fm == null)
			fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.content_frame, fragment, CallForwardRingFragment.TAG);
		ft.addToBackStack(CallForwardRingFragment.TAG);

		ft.commitAllowingStateLoss();
	}

	public void launchAddLocation(String phoneNumber, FragmentManager fm) {
		Logger.e("HomeScreenActivity", "Launching Add Location Screen");

		// Replace it with AddLocation fragment.
		AddLocationFragment fragment = new AddLocationFragment();
		Bundle data = new Bundle();
		data.putString("telephonenumber", phoneNumber);
		fragment.setArguments(data);
		if(fm == null)
			fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.content_frame, fragment, AddLocationFragment.TAG);
		ft.addToBackStack(AddLocationFragment.TAG);

		ft.commitAllowingStateLoss();

	}
    public void launchCallSettings(FragmentManager fm) {
		Logger.e("HomeScreenActivity", "Launching CallSettings Fragment");

		CallSettingsFragment callSettings = new CallSettingsFragment();
		if(fm == null)
			fm = getSupportFragmentManager();
		FragmentTransaction callSettingsfm = fm.beginTransaction();
		callSettingsfm.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		callSettingsfm.replace(R.id.content_frame, callSettings, CallSettingsFragment.TAG);
		callSettingsfm.addToBackStack(CallSettingsFragment.TAG);
		callSettingsfm.commitAllowingStateLoss();
	}
	public void launchAutoConfigBwks(boolean fromLoginScreen) {
		Logger.e("HomeScreenActivity", "Launching Auto config bwks Screen");

		VoiceMailFragment fragment = new VoiceMailFragment();
		Bundle data = new Bundle();
		data.putBoolean("onLogin", fromLoginScreen);
		fragment.setArguments(data);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Added by tag with no container and no back stack entry, so Back does not undo it.
		ft.add(fragment, "AutoConfigBwkSFragment");
		ft.commitAllowingStateLoss();
	}
	
	public void launchPhoneNumberScreen() {
		Logger.e("HomeScreenActivity", "Launching phone number screen");
		
		PhoneNumberFragment phoneNumberFragment = new PhoneNumberFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(phoneNumberFragment, "PhoneNumberFragment");
		ft.commitAllowingStateLoss();
	}
	
	public void schedulePhoneNumberCheck() {

		// Callers may be on any thread; the check can start a fragment transaction, so it runs on
		// the UI thread.
		runOnUiThread(this::showPhoneNumberPromptIfNeeded);

	}
	
	private void showPhoneNumberPromptIfNeeded() {
		String phoneNumber = NumberUtils.getOwnNumber(null);
		// The prompt appears only when no own number is known, the device is not a tablet without
		// cellular, and the config bean exists and enables it.
		if (TextUtils.isEmpty(phoneNumber) && !IrisUtils.isTabletWithoutCellular()) {
			ConfigDetailsBean rcsConfigBean = IrisUtils.getConfigBean();
			if (rcsConfigBean != null && rcsConfigBean.isPhoneNumberEnabled()) {
				launchPhoneNumberScreen();
			}
		}
	}
		
	private void handleLoginLaunch(Bundle savedInstanceState) {
		Intent intent = getIntent();
		
		boolean launchLogin = intent.getBooleanExtra("launch_login", false);
		// Without launch_login, the permission request, the launch_bwks handling and handleIntent
		// are all skipped.
		if (!launchLogin) {
			drawerEnabled = true;
			schedulePhoneNumberCheck();
			return;
		}
		drawerEnabled = true;
		PermissionHelper.requestPermissions(this, this::onPermissionGranted);
		// The launch_bwks extra is acted on only on first creation; when the activity is recreated
		// with saved state it is skipped.
		if (savedInstanceState == null) {
			if (getIntent().hasExtra("launch_bwks")) {
				String launchBwks = getIntent().getStringExtra("launch_bwks");
				// Removed from the intent so later reads of the same intent no longer see it.
				getIntent().removeExtra("launch_bwks");
				if ("auto_config_bwks_number".equals(launchBwks)) {
					// onPermissionGranted reads drawerEnabled when it runs, so the value passed to
					// setForceMessaging depends on whether the permission callback fires before or
					// after this assignment.
					drawerEnabled = false;
					launchAutoConfigBwks(true);
				} else if ("phone_number".equals(launchBwks)) {
					drawerEnabled = false;
					launchPhoneNumberScreen();
				} else {
					String phoneNumber = NumberUtils.getOwnNumber(null);
					CallSettings.getInstance().setOwnPhoneNumber(phoneNumber);
					ServiceManager.getInstance().syncOwnNumber();
					PermissionHelper.requestOptionalPermissions(this);
					Logger.d("AutomaticUpdateCheck","From - login - number already added to bwks");
					ServiceManager.getInstance().checkForUpdates();
				}
			}
		}
		handleIntent(getIntent());
		
	}
	
	private void onPermissionGranted() {
		Logger.d("HomeScreenActivity", "Permission granted");
		setForceMessaging(drawerEnabled);
		
	}

	@Override
	public void onConnected(Bundle bundle) {
		Logger.e("HomeScreenActivity", "Google API Client On Connected");
		PresenceRenderer.getInstance().setGoogleApiClient(googleApiClient);
	}

	@Override
	public void onConnectionSuspended(int i) {
		Logger.e("HomeScreenActivity", "Google API Client On Suspended");
	}


	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Logger.e("HomeScreenActivity", "Google API Client On Failed");
		// No error dialog is shown once the activity is finishing, since it could no longer host a
		// window.
		if (!isFinishing()) {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, connectionResult.getErrorCode(), 0);
            // GoogleApiAvailability returns null when the error has no user-facing resolution.
            if (dialog != null) {
                dialog.show();
            }
        }
	}
	
	public void loadAvatar() {
        UserProfileData profileData = SessionManager.getInstance().getUserProfile();
        if (profileData != null) {
            updateNavHeader(profileData);
        } else {
			// A profile not cached in the session is loaded on the io scheduler and applied on the
			// main thread; a load error is only logged.
			SessionManager.getInstance().loadUserProfile(true).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(this::applyAvatarResult, HomeScreenActivity::logAvatarError);
		}
	}
	
	private void applyAvatarResult(IrisUtils.OptionalValue<UserProfileData> dataOptional) throws Exception {
		UserProfileData profileData = dataOptional.get();
		// A null value leaves both the session and the header unchanged.
		if (profileData != null) {
			SessionManager.getInstance().setUserProfile(profileData);
			updateNavHeader(profileData);
		}
	}
	
	private static void logAvatarError(Throwable e) throws Exception {
		Logger.logException("HomeScreenActivity", "Error while reload avatar", e);
	}

	private void updateNavHeader(UserProfileData profileData) {
		if (profileData != null) {
			try {
				// The name changes only when both parts are non-empty; otherwise the header keeps
				// its previous name, but the avatar still reloads. For first "Ann" and last "Lee",
				// the result is "Ann Lee" when first names go first and "Lee, Ann" otherwise. CJK
				// names are joined last-then-first with no separator.
				if ((!TextUtils.isEmpty(profileData.getFirstName()) && !TextUtils.isEmpty(profileData.getLastName()))) {
					if (IrisUtils.isCjkName(profileData.getFirstName(), profileData.getLastName())) {
						adapter.getHeader().setName(profileData.getLastName() + profileData.getFirstName());
					} else if (IrisUtils.displayFirstNameFirst) {
						adapter.getHeader().setName(profileData.getFirstName() + " " + profileData.getLastName());
					} else {
						adapter.getHeader().setName(profileData.getLastName() + ", " + profileData.getFirstName());
					}
				}
				adapter.getHeader().loadAvatar(getApplicationContext());
			} catch (Exception se) {
				Logger.logException("HomeScreenActivity", se.getMessage(), se);
			}
		}
	}

	private void dispatchSearchQuery(String text) {
		launchMessage = text;
		// Lookup order is the common dialog's child manager, then the split view's child manager,
		// then the activity's own manager.
		FragmentManager fragmentManager = getCommonDialogChildManager();
		if (fragmentManager == null) {
			fragmentManager = getSplitViewChildManager();
		}
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
		if (fragment instanceof ContactsFragment) {
			ContactsFragment itFragment = (ContactsFragment) fragment;
			itFragment.filter(text);
		} else if (fragment instanceof MessagesFragment) {
			MessagesFragment messagesFragment = (MessagesFragment) fragment;
			messagesFragment.filter(text);

		}else {
			// When content_frame holds neither list, a MessagesFragment in menu_frame receives the
			// filter instead.
			fragment = fragmentManager.findFragmentById(R.id.menu_frame);
			if (fragment instanceof MessagesFragment) {
				MessagesFragment messagesFragment = (MessagesFragment) fragment;
				messagesFragment.filter(text);
			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(String text) {
		dispatchSearchQuery(text);
		return true;

	}

	@Override
	public boolean onQueryTextChange(String text) {
		dispatchSearchQuery(text);
		// This lookup skips the split view manager, so onQueryChanged reaches a ContactsFragment
		// only in the common dialog or the activity's manager.
		FragmentManager fragmentManager = getCommonDialogChildManager();
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		Fragment fragment = fragmentManager.findFragmentById(R.id.content_frame);
		if (fragment instanceof ContactsFragment) {
			ContactsFragment itFragment = (ContactsFragment) fragment;
			itFragment.onQueryChanged(text);
		}

		return true;
	}


	public void hideProgressDialog() {
		IrisUtils.hideProgressDialog();
	}

	@Override
	public void onNotification(NotificationData notification) {
		
		runOnUiThread(() -> showNotificationSnackbar(notification));
	}
	
	private void showNotificationSnackbar(NotificationData notification) {
		Logger.e("HomeScreenActivity", "Opening the Notification in the Snackbar");
		
		// A null notification closes the sliding layer if it is open and restores the hamburger
		// icon.
		if (notification != null) {
			if (!slidingLayer.isOpened()) {
				toggleSlidingLayerOnUiThread();
			}
			showNotification(notification);
        } else {
			if (slidingLayer.isOpened()) {
				toggleSlidingLayerOnUiThread();
			}
			refreshHamburgerIcon();
		}
	}

	public void refreshHomeScreen() {
		runOnUiThread(this::refreshHomeScreenOnUiThread);
	}
	
	private void refreshHomeScreenOnUiThread() {
		scheduleRecyclerRefresh();
	}

	public void requestRefresh() {
		refreshHomeScreen();
	}

	public void setBackButton(boolean enable, View.OnClickListener listener, int backId) {
		backButtonShown = enable;
		// The flag is inverted: showing a back button means the navigation button is not the
		// hamburger.
		updateNavigationButton(!enable, listener, backId);
	}

	public void updateNavigationButton(boolean forHamburger, View.OnClickListener listener, int iconId) {
		if (forHamburger) {
			refreshHamburgerIcon();
		} else {
			// With -1 the icon is cleared, but the click listener is still set.
			if (iconId != -1) {
				Drawable icon = IrisUtils.getTintedDrawable(iconId, R.color.PrimaryText);
				toolbar.setNavigationIcon(icon);
			} else {
				toolbar.setNavigationIcon(null);
			}
			toolbar.setNavigationOnClickListener(listener);
		}
		updateToolbarVisibility();
	}

	private void updateToolbarVisibility() {
		// Toolbar rules: on a tablet whose landing page is a web view it is hidden. In multi-pane
		// layouts it is visible. In single pane the nav icon is cleared, and the toolbar stays
		// visible, with title views hidden, only on a landscape tablet.
		if (getResources().getBoolean(R.bool.isTablet)
				&& getLandingPage() == DeploymentModel.TargetType.WEB_VIEW) {
			toolbar.setVisibility(View.GONE);
		} else  if (!isSinglePane()){
			toolbar.setVisibility(View.VISIBLE);
		} else {
			toolbar.setNavigationIcon(null);
			if (getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				hideToolbarView(R.id.unreadcount);
				hideToolbarView(R.id.toolbar_title);
				hideToolbarView(R.id.toolbar_subtitle);
				hideToolbarView(R.id.toolbar_cancel);
				toolbar.setVisibility(View.VISIBLE);
			} else {
				toolbar.setVisibility(View.GONE);
			}
		}
	}

	private void hideToolbarView(int view){
		if(toolbar!=null) {
			View actionView=toolbar.findViewById(view);
			if(actionView!=null){
				actionView.setVisibility(View.GONE);
			}
		}
	}
	public void popBackStack2(boolean commonDialog) {
		try {
			if (commonDialog) {
				FragmentManager fragmentManager = getCommonDialogChildManager();
				if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
					// With exactly one entry left, the whole common dialog is dismissed instead of
					// popping that entry. With two or more, only the top entry is popped.
					if (fragmentManager.getBackStackEntryCount() == 1) {
						dismissCommonDialog();
					} else {
						fragmentManager.popBackStackImmediate();
					}
				}
			} else {
				FragmentManager supportFragmentManager = getSupportFragmentManager();
				// The bottom entry of the activity back stack is never popped here, so a count of
				// one or zero does nothing.
				if (supportFragmentManager.getBackStackEntryCount() > 1) {
					supportFragmentManager.popBackStackImmediate();
				}
			}
		} catch (Exception ex) {
			// ignored
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.e("HomeScreenActivity",
				"[onActivityResult] requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:"
						+ ((data != null) ? data.toString() : ""));
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1020) {
			PreferencesFragment prefFragment = (PreferencesFragment) getSupportFragmentManager().findFragmentByTag(PreferencesFragment.TAG);
			if (prefFragment != null) {
				prefFragment.onNotificationSettingsResult();
			}
		} else if (requestCode == 10010) {

			if (resultCode == Activity.RESULT_OK) {
				if (locationHelper != null) {
					Logger.d("HomeScreenActivity", "Location::log Device Location service is accepted");
					locationHelper.onLocationEnabled(true);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Logger.d("HomeScreenActivity", "Location::log Device Location service is rejected");
				if (locationHelper != null) {
					locationHelper.onLocationDenied();
				}
			}
		} else if (requestCode == 10020) {

            // The -1 default means a result without an "id" extra never matches.
            if (data != null && data.getIntExtra("id", -1) == 1012) {
                openAnywhereSettings();
			}
		} else if (requestCode == 10112) {
			IrisUtils.updateDirectCallingSetting(this, false);
            // Request code 10112 returns early, so UserProfileFragment never sees this result.
            // Every other code, handled above or not, also falls through to it.
            return;
        }
        
		DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(UserProfileFragment.TAG);
		// The result is forwarded only while the profile fragment is visible or its dialog is
		// showing; otherwise it is dropped.
		if (fragment != null && (fragment.isVisible()
				|| (fragment.getDialog() != null && fragment.getDialog().isShowing()))) {
			if (fragment instanceof UserProfileFragment) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
		
	}
	
	public void stopRoomCallbacks() {
	 	ServiceManager.Callback callback = ServiceManager.getInstance()
				.getCallback(200);
        if (callback != null) {
			callback.removeListener("HomeScreenActivity");
			ServiceManager.getInstance().updateCallback(callback);
		}

	}

	public DisposableObserver createTokenRefreshObserver(final boolean reattempt, final XsiUser ownContactInfo) {
		return new DisposableObserver() {
			
			@Override
            public void onComplete() {
				hideProgressDialog();
			}
			
			private void showRoomUnavailable() {
				Toast.makeText(HomeScreenActivity.this, HomeScreenActivity.this.getString(R.string.room_info_not_available), Toast.LENGTH_LONG).show();
				hideProgressDialog();
			}
			
			@Override
			public void onError(Throwable th) {
				Logger.logException("HomeScreenActivity", th.getMessage(), th);
				// onError may arrive off the main thread, and both the Toast and the progress
				// dialog have to be touched on the UI thread.
				runOnUiThread(this::showRoomUnavailable);
			}
			
			@Override
			public void onNext(Object value) {
				// The retry runs at most once: the observer created for the second fetch has
				// reattempt set to false, so another "refresh token" value (matched ignoring case)
				// starts no further fetch. Any other value is ignored.
				if (reattempt && value instanceof String && ((String) value).equalsIgnoreCase("refresh token")) {
					ApiService.getInstance().fetchRoomInfo(ownContactInfo, createTokenRefreshObserver(false, ownContactInfo));
				}
			}
		};
	}
	
	private void joinOrLeaveRoom() {
		Logger.d("HomeScreenActivity", "Joing room from side menu");
		
		// Conference type 2 is opened as a URL. Every other type toggles the user's own room,
		// leaving it if active and joining it otherwise.
		if (RoomIdResolver.getInstance().getConferenceType(ApiService.getInstance().getConferenceInfo()) == 2) {
			String roomId = RoomIdResolver.getInstance().getConferenceUrl(null, 
					ApiService.getInstance().getConferenceInfo());
			if (!TextUtils.isEmpty(roomId)) {
				IrisUtils.openUrlIfHandled(roomId);
			} else {
				Logger.d("HomeScreenActivity", "Webex url is empty");
				Toast.makeText(this, getString(R.string.room_info_not_available), Toast.LENGTH_LONG).show();
			}
		} else {
			XsiUser ownContactInfo = ContactManager.getInstance().getOwnContactInfo();
			if (ownContactInfo == null) {
				Logger.d("HomeScreenActivity", "ownContactInfo is null");
				return;
			}
			String roomId = RoomIdResolver.getInstance().getRoomId(ownContactInfo.getUserId(), ownContactInfo.getUri());
			if (roomId != null) {
				if (RoomManager.getInstance().isRoomActive(roomId)) {
					Logger.d("HomeScreenActivity", "Room is active called leaveRoom");
					RoomManager.getInstance().leaveRoom(roomId, false);
				} else {
					Logger.d("HomeScreenActivity", "Room is not active called joinRoom");
					joinRoom(roomId, ownContactInfo.getUri());
				}
			} else {
				Logger.d("HomeScreenActivity", "joinRoom --- roomId is null");
			}
		}
		// Reached on every path except a missing own contact, which returns before the refresh.
		scheduleRecyclerRefresh();
		
	}

	public void joinRoom(String roomId, String uri) {
		
		if (TextUtils.isEmpty(roomId)) {
			Logger.d("HomeScreenActivity", "joinRoom() - roomId is null");
			return;
		}
		ArrayList<MessageBean> roomBeans;
		Fragment tab = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (tab instanceof ConversationFragment) {
			ConversationFragment mainTabFragment = (ConversationFragment) tab;
			MessageBean bean = mainTabFragment.getMessageBean();
            // A window id equal to roomId (ignoring case) or starting with it (case-sensitive)
            // reloads the open conversation instead of opening a new one.
            if (!TextUtils.isEmpty(bean.getWindowId()) &&
				(bean.getWindowId().startsWith(roomId) || bean.getWindowId().equalsIgnoreCase(roomId))) {
				mainTabFragment.reloadRoom();
				return;
			}
		}	
	
		// Only the first bean returned is used; a null or empty result means nothing is opened.
		roomBeans = ((IrisApp) getApplicationContext()).getMessageRepository().findMessages(roomId, uri, 1);
		if (roomBeans != null && roomBeans.size() > 0
						) {
			showMessageAndJoin(roomBeans.get(0), true, 0);
		}
	}

}

package org.belrito.iris.activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallSettings;
import com.belrito.android.log.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.cisco.uc.PresenceManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.verizon.business.digital.mobile.connect.R;

import d.a.n;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;

import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.analytics.Analytics;
import org.belrito.iris.call.CallController;
import org.belrito.iris.call.dialog.CallDialog;
import org.belrito.iris.callbacks.ActivityCallback;
import org.belrito.iris.callbacks.LocationHelper;
import org.belrito.iris.datamodel.MemberItem;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.BaseDialogFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.CallDialogFragment;
import org.belrito.iris.fragments.PrimaryWebFragment;
import org.belrito.iris.fragments.WebLinkFragment;
import org.belrito.iris.fragments.CallsFragment;
import org.belrito.iris.fragments.ContactDetailFragment;
import org.belrito.iris.fragments.DialPadDialogFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.manager.ConversationStore;
import org.belrito.iris.manager.SessionManager;
import org.belrito.iris.util.IrisUtils;
import org.belrito.iris.util.PrefsStore;
import org.belrito.iris.voicemail.VoicemailFragment;

/**
 * Main activity that renders the menu and content fragments.
 */
public class HomeScreenActivity extends ActivityNavigator implements MenuItem.OnMenuItemClickListener,
        View.OnClickListener, View.OnLongClickListener, SearchView.OnQueryTextListener, ActivityHost,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        MemberAdapter.AdapterListener, ActivityCallback {

    private Handler handler = new Handler();
    private Intent groupChatIntent;
    private LocationHelper locationHelper;
    private boolean drawerEnabled;
    private boolean fastLoginDone;
    private List<BroadcastReceiver> trackedReceivers = new ArrayList<>();
    private CheckedChangeListener checkedChangeListener;
    private Toolbar toolbar;
    private Toolbar secondaryToolbar;
    MenuItem menuItem;

    /**
     * Navigation drawer instance.
     */
    private DrawerLayout drawerLayout;

    private boolean deferDeepLink;
    private MemberAdapter adapter;
    private int menuPosition = 0;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;
    private PresenceManager.PresenceNotification presenceListener;
    private Dialog dialog;
    private TextView noItemText;


    private LinkedHashMap<Fragment, Fragment.SavedState> savedFragmentStates;

    private Timer loginTokenTimer;

    private BroadcastReceiver callReceiver;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver gcmReceiver;
    private boolean fromVoiceCall = false;
    private Intent pendingIntent;
    private Intent lastIntent;
    private Intent missedCallIntent;
    private boolean signingOut;

    /**
     * This can be called repeatedly. Clearing the field makes later calls no-ops, and a cancelled
     * Timer cannot be scheduled again.
     */
    public void cancelLoginTokenTimer() {
        if (loginTokenTimer != null) {
            Logger.d("HomeScreenActivity", "cancelAwaitLoginToken...");
            loginTokenTimer.cancel();
            loginTokenTimer = null;
        }
    }

    /**
     * Returns the value URL-encoded when requested, an empty string for null,
     * and the unmodified value if encoding fails.
     *
     * @param value value to encode
     * @param encode whether to encode the value
     * @return encoded value or original unmodified value
     */
    private String encodeIfNeeded(String value, boolean encode) {
        try {
            if (value == null) {
                return "";
            }
            return encode ? Uri.encode(value, "UTF-8") : value;
        } catch (Exception e) {
            Logger.logException("HomeScreenActivity", e.getMessage(), e);
            return value;
        }
    }

    private void openWebLinkUrl(LinkBean.Link link, final String theURL, boolean showCorrectScreen) {
        try {
            // Once sign-out has started, links are ignored and the progress dialog is left as it
            // is.
            if (signingOut) {
                return;
            }

            // The progress dialog is hidden before any branch runs, so it closes even when the URL
            // is only logged or dropped.
            IrisUtils.hideProgressDialog();

            // mask the token value before logging
            String debugUrl = theURL.replaceAll("(?i)(\\s*BWToken\\s*)(\\s*=\\s*)(.*?)(.&)", "******&");

            Logger.d("HomeScreenActivity", "encoded url: " + debugUrl);

            PrimaryWebFragment primaryFragment = (PrimaryWebFragment) getSupportFragmentManager().findFragmentByTag(PrimaryWebFragment.TAG);
            // Unless showCorrectScreen is set, an existing primary fragment loads the URL whatever
            // the link's target is.
            if (!showCorrectScreen && primaryFragment != null) {

                // The full URL is stored only when the link's base URL equals the primary
                // fragment's (ignoring case). A null link URL throws here and is logged by the
                // outer catch.
                if (link.getUrl().equalsIgnoreCase(primaryFragment.getBaseUrl())) {
                    PrefsStore.putString("landing_page_url_params", theURL);
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        loadPrimaryUrl(primaryFragment, theURL);
                    }
                });
            } else {

                // Targets are matched ignoring case. A null or unknown target leaves the app
                // through a view intent.
                if (link.getTarget() != null && link.getTarget().equalsIgnoreCase("main")) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // If no WebLinkFragment is attached, the URL is dropped.
                            showMainFragmentUrl(theURL);
                        }
                    });
                } else if (link.getTarget() != null && link.getTarget().equalsIgnoreCase("csw")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showCswFragmentUrl(theURL);
                        }
                    });
                } else {

                    Analytics.getInstance().trackEvent("Web Link");

                    // open the url with an implicit view intent
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(theURL));
                    IrisUtils.startActivitySafe(intent);
                }
            }

        } catch (Exception e) {
            // Any failure, including a null URL in the masking step, is logged and never rethrown.
            Logger.logException("HomeScreenActivity", e.getMessage(), e);
        }
    }

    private static void loadPrimaryUrl(PrimaryWebFragment primaryFragment, String url) {
        primaryFragment.loadUrl(url);
    }

    private void showMainFragmentUrl(String url) {
        WebLinkFragment webLinkFragment = (WebLinkFragment) getSupportFragmentManager().findFragmentByTag(WebLinkFragment.TAG);
        if (webLinkFragment != null) {
            webLinkFragment.loadUrl(url);
        }
    }

    private void showCswFragmentUrl(String url) {
        WebLinkFragment webLinkFragment = (WebLinkFragment) getSupportFragmentManager().findFragmentByTag(WebLinkFragment.TAG);
        if (webLinkFragment != null) {
            webLinkFragment.loadUrlIntoCsw(url);
        }
    }

    public void showWebLinkFragment(LinkBean.Link link) {
        Logger.e("HomeScreenActivity", "Launching Web Link View Fragment");

        WebLinkFragment fragment = new WebLinkFragment();
        fragment.setLink(link);
        // Built without a listener.
        fragment.setListener(null);

        getNavigator().showDialogFragment(fragment, WebLinkFragment.TAG);
    }


    public void closeWebLink() {
        WebLinkFragment webLinkFragment = (WebLinkFragment) getSupportFragmentManager().findFragmentByTag(WebLinkFragment.TAG);
        if (webLinkFragment != null) {
            webLinkFragment.dismiss();
            // A WebLinkFragment that is present is dismissed and reported closed. Otherwise the
            // close request is passed on.
            onWebLinkClosed(false);
        } else {
            onCloseRequested(false);
        }
    }

    public void launchCallWithType(int type) {

        final Bundle args = new Bundle();
        args.putInt("type", type);

        // Tablets route through showTabletFragment with id 2003. Phones minimize the call screen
        // before replacing the content frame.
        if (getResources().getBoolean(R.bool.isTablet)) {
            args.putInt("fragmentId", 2003);
            showTabletFragment(args);
        } else {
            CallController.getInstance().minimizeCallScreen();
            showNewCallFragment(args, null);
        }
    }

    public void showNewCallFragment(Bundle args, FragmentManager fm) {
        ContactDetailFragment contactFragment = (ContactDetailFragment) getSupportFragmentManager().findFragmentByTag("ContactDetailDialogFragment");
        // Dismiss the contacts dialog fragment if it is already opened.
        if (contactFragment != null) {
            contactFragment.dismiss();
        }
        if (toolbar != null) {
            toolbar.collapseActionView();
        }

        Logger.e("HomeScreenActivity", "Launching New Call Fragment");
        CallDialogFragment newdialFragment = new CallDialogFragment();
        newdialFragment.setArguments(args);

        FragmentTransaction transaction;
        // A null manager means the activity's own manager. Otherwise the caller's manager, such as
        // a child manager, hosts the fragment.
        if (fm == null) {
            transaction = getSupportFragmentManager().beginTransaction();
        } else {
            transaction = fm.beginTransaction();
        }

        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, newdialFragment, CallDialogFragment.TAG);
        // The back stack entry lets Back return to the previous content.
        transaction.addToBackStack(CallDialogFragment.TAG);
        // Allows committing after state has been saved, at the cost of the transaction not
        // surviving a restore.
        transaction.commitAllowingStateLoss();
    }

    public void showDialpadWithType(int type, int position, FragmentManager fm) {
        Logger.e("HomeScreenActivity", "Launching Dialpad Fragment");
        DialPadFragment dialPadFragment = new DialPadFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sip_type", type);
        // The position goes under "type" and the call type under "sip_type".
        bundle.putInt("type", position);
        dialPadFragment.setArguments(bundle);

        FragmentTransaction transaction;
        if (fm == null) {
            transaction = getSupportFragmentManager().beginTransaction();
        } else {
            transaction = fm.beginTransaction();
        }

        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        transaction.replace(R.id.content_frame, dialPadFragment, DialPadFragment.TAG);
        transaction.addToBackStack(DialPadFragment.TAG);
        transaction.commitAllowingStateLoss();

        // Runs after the commit has been queued, not after the fragment is shown.
        makeViewsInaccessible();
    }

    public void openVoicemailScreen() {

        Logger.d("HomeScreenActivity", "Voice mail action");
        drawerLayout.closeDrawers();

        FragmentManager fm = null;
        // On a tablet, the child manager may be null. The already-shown check is then skipped and
        // the screen opens anyway.
        if (getResources().getBoolean(R.bool.isTablet)) {
            fm = getCommonDialogChildManager();
        } else {
            fm = getSupportFragmentManager();
        }
        // Do nothing if the voicemail fragment is already shown

        if (fm != null && (fm.findFragmentById(R.id.content_frame) instanceof VoicemailFragment)) {
            Logger.d("HomeScreenActivity", "Voice mail fragment is already in foreground");
            return;
        }
        // Dismiss the contacts dialog fragment if it is already opened.
        Fragment contactDetailFragment = getSupportFragmentManager().findFragmentByTag("ContactDetailDialogFragment");
        if (contactDetailFragment instanceof ContactDetailFragment) {
            ((ContactDetailFragment) contactDetailFragment).dismissAllowingStateLoss();
        }
        // Dismissing these first stops them covering the voicemail screen.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("calldialogfragment");
        if (fragment instanceof CallDialog) {
            ((CallDialog) fragment).dismissAllowingStateLoss();
        }
        if (getResources().getBoolean(R.bool.isTablet)) {
            Bundle bundle = new Bundle();
            // 1025 is the same menu id that the "voicemail" deep link uses.
            bundle.putInt("fragmentId", 1025);
            bundle.putInt("position", 0);
            showTabletFragment(bundle);
        } else {
            launchMenuSection(0, 1025, null, null);
        }
    }

    public void requestNewSipCall() {
        Logger.e("HomeScreenActivity", "Request New Sip Call");
        // New call, transfer and conference pass types 1, 2 and 3 to launchCallWithType.
        launchCallWithType(1);
    }

    public void requestSipTransfer() {
        Logger.e("HomeScreenActivity", "Request Sip Transfer ");

        launchCallWithType(2);
    }

    public void requestSipConference() {
        Logger.e("HomeScreenActivity", "Request Sip Conference ");

        launchCallWithType(3);
    }

    @Override
    public void onCallRequested(Call call, boolean fromhistory) {
        // Closes a visible call screen so that the requested call's screen can take its place.
        if (CallController.getInstance().isCallScreenVisible()) {
            CallController.getInstance().closeCallScreen();
        }
    }

    @Override
    public void showXsiCall() {
        Logger.e("HomeScreenActivity", "Show Xsi Call");

        // A new Handler uses the calling thread's Looper, so the launch runs after the current
        // message on that thread. The thread must have a Looper.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                launchXsiCall();
            }
        });
    }

    private static void launchXsiCall() {
        CallController.getInstance().showXsiCallScreen();
    }

    @Override
    public void showDialpadTab() {
        Logger.e("HomeScreenActivity", "Show Dialpad Tab");
        // An existing dialog is reused by tag rather than creating a second one.
        DialPadDialogFragment dialPadFragment = (DialPadDialogFragment) getSupportFragmentManager().findFragmentByTag("DialPadDialogFragment");
        if (dialPadFragment == null)
            dialPadFragment = new DialPadDialogFragment();
        if (!dialPadFragment.isAdded()) {
            getNavigator().showDialogFragment(dialPadFragment, "DialPadDialogFragment");
            // Running the transaction at once makes isAdded true, so an immediate second call does
            // not add the dialog again.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void showCallParticipants(final Call call) {
        final String roomId = CallController.getInstance().getRoomId(call);
        if (!TextUtils.isEmpty(roomId)) {
            // Each conversation that passes the filter reaches onNext, and every match opens the
            // participants screen again.
            n.fromIterable(ConversationStore.getInstance().getConversations())
                    .filter(bean -> isGroupChatForRoom(roomId, bean))
                    .subscribeOn(d.a.i.a_2.b())
                    .observeOn(d.a.a.b.a_2.a())
                    .subscribe(new d.a.g.c_2() {
                        @Override
                        public void onNext(Object item) {
                            showConversation((MessageBean) item);
                        }

                        public void showConversation(MessageBean messageBean) {
                            launchParticipantsFragment(getConversationId(messageBean), roomId);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are only logged, and no fallback to the contact list happens.
                            Logger.d("HomeScreenActivity", e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } else {
            // An empty or null room id falls back to the call's remote contacts.
            showParticipants(call.getRemoteContactInfosList());
        }
    }

    private boolean isGroupChatForRoom(String roomId, MessageBean msgBean) throws Exception {
        // A null type never matches, because the literal is on the left. A null room title also
        // never matches.
        return "groupchat".equalsIgnoreCase(msgBean.getType()) && roomId.equalsIgnoreCase(getRoomTitle(msgBean));
    }

    @Override
    public void openVoicemailOrDialpad() {
        // Posted to the main thread because it changes fragments.
        runOnMainThread(() -> openDefaultScreen());
    }

    private void openDefaultScreen() {
        // With voicemail access but no session, nothing opens. Without voicemail access, the dial
        // pad opens with type 0.
        if (CallController.getInstance().hasVoicemailAccess()) {
            if (SessionManager.getInstance().getSession() != null) {
                openVoicemailScreen();
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            showDialPad(bundle, null);
        }
    }

    @Override
    public void showCallLogTab() {

        // Nothing happens when call history is disabled.
        if (IrisUtils.isCallHistoryEnabled())
        {
            Logger.e("HomeScreenActivity", "Show call log Tab");
            CallController.getInstance().minimizeCallScreen();
            showCallsFragment((Bundle) null, (FragmentManager) null);
        }
    }

    /**
     * Dismiss all the content dialogs
     *
     * @param fm
     */
    public void dismissAllDialogs(FragmentManager fm) {
        Logger.e("HomeScreenActivity", "dismiss all dialogs");
        // Walks child fragment managers recursively, so nested dialogs are dismissed too. Null
        // entries are skipped, and fm itself must not be null.
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                if (fragment instanceof BaseDialogFragment) {
                    DialogFragment contactFragment = (DialogFragment) fragment;
                    // The children of a dismissed dialog are still visited below.
                    contactFragment.dismissAllowingStateLoss();
                }
                dismissAllDialogs(fragment.getChildFragmentManager());
            }
        }
    }

    public void refreshVoicemailCount() {

        Logger.d("HomeScreenActivity", "update vm count");
        scheduleRecyclerRefresh();
        refreshHamburgerIcon();

    }

    public void refreshVoicemailCountNow() {

        Logger.d("HomeScreenActivity", "update vm count");
        scheduleRecyclerRefresh();
        refreshHamburgerIcon();
    }


    public void updateVoipMenu() {

        if (adapter != null) {
            // The menu row index comes from the menu_use_voip integer resource. A missing item
            // leaves the menu unchanged.
            MemberItem item = adapter.getItem(getResources().getInteger(R.integer.menu_use_voip));

            if (item != null) {

                boolean voipMenuEnabled = false;
                // The VoIP item is enabled only when VoIP is on and the outgoing call option is 3.
                if (CallController.getInstance().isVoipEnabled() &&
                        CallSettings.getInstance().getOutgoingCallOption() == 3) {
                    voipMenuEnabled = true;
                }

                Logger.d("HomeScreenActivity", "Outgoing Call Option :" + voipMenuEnabled);
                item.setVoipEnabled(voipMenuEnabled);

                scheduleRecyclerRefresh();
            }

        }
    }

    public void applyNavTextSize(TextView placeHolderTV, TextView targetTV) {

        // A null placeholder counts as hidden. A null target does nothing.
        if (placeHolderTV != null && targetTV != null) {
            if (placeHolderTV.getVisibility() == View.VISIBLE) {
                targetTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.FixedMediumStyle));
            } else {
                targetTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.FixedNavigationStyle));
            }
        } else if (targetTV != null) {
            targetTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.FixedNavigationStyle));
        }
    }

    public boolean isFastLoginDone() {
        return fastLoginDone;
    }

    /**
     * The host must be non-null, since a switch on a null String throws NullPointerException.
     * Returns false only for an unknown host. Every other host returns true, even when nothing
     * ends up shown.
     */
    public boolean handleDeepLink(Uri data, View v) {
        String result = "unrecognized scheme";
        int menuId = -1;
        String host = data.getHost();
        String ref = data.getQueryParameter("ref");
        switch (host) {
            case "messages": {
                menuId = 1001;
                break;
            }
            case "callhistory": {
                menuId = 1010;
                // Do not allow CallLog
                if (!IrisUtils.isCallHistoryEnabled())
                    menuId = -1;

                break;
            }
            case "favorites": {
                menuId = 1005;
                break;
            }
            case "groups": {
                menuId = 1006;
                break;
            }
            case "directory": {
                menuId = 1007;
                break;
            }
            case "availability": {
                menuId = 1031;
                break;
            }
            case "dialpad": {
                menuId = 1009;
                break;
            }
            case "voicemail": {
                menuId = 1025;
                break;
            }
            case "about": {
                menuId = 1019;
                break;
            }
            case "settings": {
                menuId = 1015;
                break;
            }
            case "profile": {
                menuId = 1032;
                break;
            }
            case "location": {
                menuId = 1033;
                break;
            }
            case "callroom": {
                menuId = 1002;
                break;
            }
            case "callsettings": {
                menuId = 1034;
                break;
            }
            case "weblink": {
                {
                    Logger.e("HomeScreenActivity", "Launching Support Links fragment");
                    ConfigDetailsBean configBean = getConfigDetails();
                    if (configBean == null) {
                        menuId = -1;
                        // This break leaves the switch with menuId -1, so only the analytics event
                        // is recorded.
                        break;
                    }
                    LinkBean linkList = configBean.getLinkBean();
                    // Only a "direct" link list is matched against the ref query parameter. Any
                    // other non-null list opens menu 1018 instead.
                    if (linkList != null && linkList.getType().equals("direct")) {

                        int listCount = linkList.getLinks() != null ? linkList.getLinks().size() : 0;
                        for (int i = 0; i < listCount; i++) {
                            String itemRef = ((LinkBean.Link) linkList.getLinks().get(i)).getRef();

                            // Both refs must be non-empty, and they are compared ignoring case.
                            if (!TextUtils.isEmpty(itemRef) && !TextUtils.isEmpty(ref)
                                    && itemRef.equalsIgnoreCase(ref)) {
                                LinkBean.Link link = (LinkBean.Link) linkList.getLinks().get(i);
                                if (link != null && link.getUrl() != null) {
                                    if (link.getTarget() != null && link.getTarget().equalsIgnoreCase("main")) {
                                        showWebLinkFragment(link);
                                    } else {
                                        openWebLink(link, true, true);
                                    }
                                    result = "OK";
                                    // This break leaves only the for loop, so the first matching
                                    // link wins. menuId is still set to -1 below, and only result
                                    // records the match.
                                    break;
                                }
                            }
                        }
                        // A direct link never opens a menu section. If no ref matched, result
                        // stays "unrecognized scheme" but true is still returned.
                        menuId = -1;
                    } else {
                        menuId = 1018;
                    }
                }
                break;
            }
            case "close": {
                // "close" returns before the analytics call, so it is never tracked.
                closeWebLink();
                return true;
            }

            default:
                Logger.d("DeepLink", "URL not supported");
                return false;
        }
        if (menuId != -1) {
            result = "OK";
            // A tablet that disallows the section falls back to launchMenuSection, just like a
            // phone.
            if (getResources().getBoolean(R.bool.isTablet)
                    && isMenuItemAllowed(menuId)) {
                Bundle bundle = new Bundle();
                bundle.putInt("fragmentId", menuId);
                showTabletFragment(bundle);
            } else {
                launchMenuSection(-1, menuId, null, v);
            }
        }
        Analytics.getInstance().getTracker().trackDeepLink(data.toString(), result);
        return true;
    }

    public ConfigDetailsBean getConfigDetails() {
        return IrisUtils.getConfigBean();
    }

    /**
     * Resets to the landing page fragment when the given fragment does not match it.
     *
     * @param currentFragment
     * @return whether a redirect was needed
     */
    private boolean redirectIfWrongTarget(Fragment currentFragment) {
        // A null fragment never triggers a redirect. Only the four listed landing-page types can
        // ever mismatch.
        boolean redirectNeeded = false;
        if (currentFragment == null) {
            return redirectNeeded;
        }
        DeploymentModel.TargetType vType = getLandingPage();
        if ((vType == DeploymentModel.TargetType.MESSAGING && !(currentFragment instanceof MessagesFragment))
                || (vType == DeploymentModel.TargetType.RECENT_CALLS && !(currentFragment instanceof CallsFragment))
                || (vType == DeploymentModel.TargetType.WEB_VIEW && !(currentFragment instanceof PrimaryWebFragment))
                || (vType == DeploymentModel.TargetType.DIAL_PAD && !(currentFragment instanceof DialPadFragment))
                    ) {
            redirectNeeded = true;
        }

        if (redirectNeeded) {
            if (getNavigator().isReady()) {
                resetToTargetFragment();
            } else {
                // The redirect is deferred, and resetToTargetFragment clears the flag once it
                // runs.
                getNavigator().setRedirectPending( true);
            }
        }
        return redirectNeeded;
    }

    private void updateNoItemText() {
        if (noItemText != null) {
            DeploymentModel.TargetType vType = getLandingPage();
            if (vType == DeploymentModel.TargetType.MESSAGING) {
                noItemText.setText(R.string.no_message_selected);
            } else if (vType == DeploymentModel.TargetType.RECENT_CALLS) {
                noItemText.setText(R.string.no_call_selected);
            } else {
                noItemText.setText("");
            }
        }
    }

    public void resetToTargetFragment() {

        // clear the back stack
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        DeploymentModel.TargetType vType = getLandingPage();
        if (vType == DeploymentModel.TargetType.WEB_VIEW) {
            // The primary web fragment is told whether config details are missing.
            showPrimaryWebFragment(getConfigDetails() == null);
        } else if (vType == DeploymentModel.TargetType.RECENT_CALLS) {
            showCallsFragment((Bundle) null, (FragmentManager) null);
        } else if (vType == DeploymentModel.TargetType.DIAL_PAD) {
            showDialPad(null, null);
        } else {
            // Messaging and every other landing-page type show the messages fragment.
            showMessagesFragment((Bundle) null, (FragmentManager) null);
        }

        // Runs after the target fragment is shown, and leaves the text empty for landing pages
        // other than messaging and calls.
        updateNoItemText();

        // Clears the flag that redirectIfWrongTarget sets while the navigator is not ready.
        getNavigator().setRedirectPending( false);
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void refreshMenuFragment() {
        // Off the root screen, the menu frame is not refreshed.
        if (isOnRootScreen()) {
            Fragment wireFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            if (wireFragment instanceof MessagesFragment) {
                MessagesFragment messagesFragment = (MessagesFragment) wireFragment;
                messagesFragment.reloadMessages();
            } else if (wireFragment instanceof CallsFragment) {
                CallsFragment callsFragment = (CallsFragment) wireFragment;
                callsFragment.reload();
            } else if (wireFragment instanceof DialPadFragment) {
                DialPadFragment dialPadFragment = (DialPadFragment) wireFragment;
                dialPadFragment.refresh();
            }
        }
    }

    public boolean isContentFragmentEmpty() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A fragment that is found but not yet added counts as empty.
        return fragment == null || !fragment.isAdded();
    }
}

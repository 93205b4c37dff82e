package org.belrito.iris.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.xsilibrary.core.CallPullDetails;
import com.belrito.android.xsilibrary.core.CallPullEndpoint;
import com.belrito.android.xsilibrary.core.UserProfileData;
import com.google.android.gms.common.api.GoogleApiClient;
import com.verizon.business.digital.mobile.connect.R;

import d.a.n;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.analytics.Analytics;
import org.belrito.iris.app.AppComponent;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.callbar.CallBarController;
import org.belrito.iris.datamodel.SliderMenuItem;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.ContactDao;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.PrimaryWebFragment;
import org.belrito.iris.interfaces.ActivityCallback;
import org.belrito.iris.interfaces.LocationHelper;
import org.belrito.iris.managers.CallManager;
import org.belrito.iris.managers.ContactStore;
import org.belrito.iris.managers.NetworkStatus;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.util.IrisUtils;

public class HomeScreenActivity extends ActivityNavigator
        implements MenuItem.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener, SearchView.OnQueryTextListener, ActivityHost, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MemberAdapter.AdapterListener, ActivityCallback {

    /**
     * The menu items.
     */
    private ArrayList<SliderMenuItem> menuItems;

    /**
     * The app component.
     */
    private AppComponent appComponent;

    /**
     * The content view.
     */
    private View contentView;

    /**
     * The title.
     */
    private TextView titleView;

    /**
     * The subtitle.
     */
    private TextView subtitleView;

    /**
     * The footer layout.
     */
    private RelativeLayout footerLayout;

    private LocationHelper locationHelper;

    /**
     * The actual toolbar widget.
     */
    private Toolbar toolbar;

    /**
     * The avatar.
     */
    private ImageView avatarView;

    /**
     * A reusable dialog.
     */
    private Dialog dialog;

    /**
     * The adapter.
     */
    private MemberAdapter adapter;

    /**
     * The drawer layout.
     */
    private DrawerLayout drawerLayout;

    private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;

    MenuItem optionsMenuItem;

    private String currentFragmentTag = null;

    private Handler uiHandler = new Handler();

    private LinkedHashMap<Fragment, Fragment.SavedState> fragmentStates;

    private void startPullCall(final boolean isSlider) {
        if (SessionManager.getInstance().getXsiSession() == null) {
            return;
        }

        // Details become an endpoint, then availability is checked, then the call is dialled. Any
        // error goes to onPullCallError. An empty step ends the chain without calling later steps.
        SessionManager.getInstance().fetchPullCallDetails().subscribeOn(d.a.i.a_2.a())
                .flatMap(details -> toPullCallEndpoint((CallPullDetails) details))
                .observeOn(d.a.a.b.a_2.a())
                .flatMap(phone -> checkPullCallAvailability(isSlider, (CallPullEndpoint) phone))
                .flatMap(phone -> dialPulledCall(isSlider, (CallPullEndpoint) phone))
                .subscribeOn(d.a.i.a_2.a())
                .observeOn(d.a.a.b.a_2.a())
                .subscribe(o -> {
                }, throwable -> onPullCallError(isSlider, throwable));
    }

    // Emits the endpoint of the call that can be pulled, or nothing when there is no number.
    private static d.a.s toPullCallEndpoint(CallPullDetails details) throws Exception {
        if (details != null) {
            CallPullEndpoint phone = details.getEndpoint();
            if (phone != null && !TextUtils.isEmpty(phone.getNumber())) {
                return n.just(phone);
            }
            return n.empty();
        }
        return n.empty();
    }

    /**
     * In slider mode this only refreshes the adapter and menu, then emits nothing, so the slider
     * check never dials. Only the non-slider path passes the endpoint on.
     */
    private d.a.s checkPullCallAvailability(boolean isSlider, CallPullEndpoint phone) throws Exception {
        if (isSlider) {
            MemberAdapter currentAdapter = this.adapter;
            if (currentAdapter != null) {
                currentAdapter.setPullCallUnavailable(phone == null);
                scheduleRecyclerRefresh();
            }

            if (phone == null) {
                SliderMenuItem item = loadSliderItem(getApplicationContext(), R.array.menu_pullcall);
                ArrayList<SliderMenuItem> items = this.menuItems;
                if (items != null) {
                    items.remove(item);
                }
            }
            return n.empty();
        }

        return n.just(phone);
    }

    /**
     * Both the stored pull number and the dialled number have separators stripped, so they match.
     * Always completes empty.
     */
    private d.a.s dialPulledCall(boolean isSlider, CallPullEndpoint phone) throws Exception {
        if (!isSlider) {
            if (phone != null && !TextUtils.isEmpty(phone.getNumber())) {
                Analytics.getInstance().setCallSource(null);
                CallManager.getInstance().setPullCallNumber(PhoneNumberUtils.stripSeparators(phone.getNumber()));
                CallManager.getInstance().dial(this, PhoneNumberUtils.stripSeparators(phone.getNumber()), 1);
            } else {
                showAlert(getString(R.string.error), getString(R.string.pull_call_error));
            }
        }
        return n.empty();
    }

    /**
     * Errors reach the user only for a pull they started. Slider availability checks fail
     * silently.
     */
    private void onPullCallError(boolean isSlider, Throwable throwable) throws Exception {
        if (!isSlider) {
            showAlert(getString(R.string.error), getString(R.string.pull_call_error));
        }
    }

    /**
     * When config prefers preview, the dial pad opens with the number and no auto-dial. During a
     * call the user picks an action from a context menu instead of dialling straight away.
     */
    private void dialDeepLinkNumber(final String number) {
        Logger.debug("DeepLink", "Calling Number " + number);
        ConfigDetailsBean config = IrisUtils.getConfigBean();

        if (config != null && config.getPreviewUrlSchemeNumberToDialInDialPad()) {
            Bundle args = new Bundle();
            args.putString("NUMBER_TO_DIAL", number);
            args.putBoolean("AUTO_DIAL", false);

            showDialPad(args, null);
        } else {
            if (CallManager.getInstance().isInCall()) {
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialContextMenu(number);
                    }
                });
            } else {
                CallManager.getInstance().dial(this, number, 1);
            }
        }
    }

    /**
     * The number rides on the view tag under R.id.data for the menu handler. Unregistering right
     * after opening keeps long presses on the content view from showing this menu.
     */
    private void showDialContextMenu(String number) {
        contentView.setTag(R.id.data, number);
        registerForContextMenu(contentView);
        openContextMenu(contentView);
        unregisterForContextMenu(contentView);
    }

    /**
     * Pops back to any existing dial pad first, so the stack holds at most one. An existing
     * fragment is reused and keeps its old arguments; only a new one gets args and a back stack
     * entry.
     */
    public void showDialPad(Bundle args, FragmentManager fm) {
        popBackStackToTag(DialPadFragment.FRAGMENT_TAG);
        hideProgressDialog();

        if (args == null) {
            args = new Bundle();
        }

        // On tablets, unless the dial pad is the landing page, it opens in the common dialog. The
        // -1 default means the caller set no fragmentId, and setting one means the dialog's own
        // call falls through to the fragment path.
        if (getLandingPage() != DeploymentModel.TargetType.DIAL_PAD && getResources().getBoolean(R.bool.isTablet) && (args.getInt("fragmentId", -1) == -1)) {
            args.putInt("fragmentId", 2002);
            showCommonDialog(args);
        } else {
            if (fm == null) {
                fm = getSupportFragmentManager();
            }

            FragmentTransaction transaction = fm.beginTransaction();
            currentFragmentTag = "DialPad";
            Analytics.getInstance().setCurrentScreen(currentFragmentTag);

            int layoutId;

            // A dial pad landing page lives in menu_frame with no animation. Otherwise it slides
            // into content_frame.
            if (getLandingPage() == DeploymentModel.TargetType.DIAL_PAD) {
                hideProgressDialog();
                transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                layoutId = R.id.menu_frame;
            } else {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                layoutId = R.id.content_frame;
            }

            Fragment fragment = fm.findFragmentByTag(DialPadFragment.FRAGMENT_TAG);

            if (fragment == null) {
                Logger.debug("HomeScreenActivity", "DialpadFragment not found");
                fragment = new DialPadFragment();
                fragment.setArguments(args);
                transaction.addToBackStack(DialPadFragment.FRAGMENT_TAG);
            } else {
                Logger.debug("HomeScreenActivity", "DialpadFragment found");
            }

            transaction.replace(layoutId, fragment, DialPadFragment.FRAGMENT_TAG);
            // Allowing state loss lets this run after onSaveInstanceState without throwing.
            transaction.commitAllowingStateLoss();
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes before the screen is initialized are ignored.
        if (!getScreenState().isInitialized()) {
            return;
        }

        Logger.debug("HomeScreenActivity", "{=} on configuration changed");

        boolean themeChanged = IrisUtils.updateNightModeSetting();

        if (themeChanged) {
            applyAppearanceMode();

            // Fragments are detached and the detach is executed before setContentView replaces
            // their containers. Reattaching afterwards rebuilds their views in the new layout with
            // the new theme.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment sliderFragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            Fragment primaryFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

            ft.detach(sliderFragment);

            if (primaryFragment != null) {
                ft.detach(primaryFragment);
            }

            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();

            setContentView(R.layout.activity_home);
            getUiControls(null);
            updateSliderLayout(getWindow().getDecorView().getRootView());
            setUpViews();

            ft = getSupportFragmentManager().beginTransaction();
            ft.attach(sliderFragment);

            if (primaryFragment != null) {
                ft.attach(primaryFragment);
            }

            ft.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();

            // The call bar is reset after the layout is rebuilt so it redraws with the new theme.
            if (CallBarController.getInstance().isCallActive()) {
                CallBarController.getInstance().resetState();
                updateCallBar();
            }

            refreshPhoneNumberFragment(getSupportFragmentManager());
        }

        // Phones rebuild their layout after the next layout pass. Tablets and Arc devices
        // reinflate the whole screen.
        if (!getResources().getBoolean(R.bool.isTablet) && !IrisUtils.isArcDevice()) {
            postLayoutUpdate(this::rebuildPhoneLayout);
        } else {
            if (getScreenState().isLandingPageChanged()) {
                Logger.debug("HomeScreenActivity", "configuration changed & updating landing page");

                // A changed landing page empties the back stack before reinflating, and the old
                // fragments are not reattached.
                while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                }

                getScreenState().setLandingPageChanged(false);
                setContentView(R.layout.activity_home);
                getUiControls(null);
                updateSliderLayout(getWindow().getDecorView().getRootView());
                setUpViews();
            } else {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment sliderFragment = getSupportFragmentManager()
                        .findFragmentById(R.id.menu_frame);
                Fragment primaryFragment = getSupportFragmentManager()
                        .findFragmentById(R.id.content_frame);

                ft.detach(sliderFragment);

                if (primaryFragment != null) {
                    ft.detach(primaryFragment);
                }

                ft.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();

                setContentView(R.layout.activity_home);
                getUiControls(null);
                updateSliderLayout(getWindow()
                        .getDecorView()
                        .getRootView());
                setUpViews();

                ft = getSupportFragmentManager().beginTransaction();
                ft.attach(sliderFragment);

                // The primary fragment comes back only in tablet landscape or after the dialog was
                // dismissed. Otherwise it stays detached.
                if (primaryFragment != null && (IrisUtils.isTabletLandscape() || isDialogDismissed())) {
                    ft.attach(primaryFragment);
                }

                ft.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();

                if (CallBarController.getInstance().isCallActive()) {
                    updateCallBar();
                }

                // A web-view landing page in tablet landscape hides the content pane and its
                // toolbar.
                if (getLandingPage() == DeploymentModel.TargetType.WEB_VIEW && IrisUtils.isTabletLandscape()) {
                    findViewById(R.id.content_frame).setVisibility(View.GONE);
                    findViewById(R.id.content_tool_bar).setVisibility(View.GONE);
                }

                if (getResources().getBoolean(R.bool.isTablet)) {
                    FragmentManager fm = getCommonDialogChildManager();

                    Fragment dialPad = null;

                    if (fm != null) {
                        dialPad = fm.findFragmentByTag(DialPadFragment.FRAGMENT_TAG);
                    }

                    // A dial pad visible in the common dialog is set up again for the new
                    // configuration.
                    if (dialPad != null && dialPad.getView() != null && dialPad.isVisible()) {
                        IrisUtils.setupDialPad(this, dialPad.getView());
                    }
                }

                popBackStackToRoot();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the toolbar overflow and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toolbar.showOverflowMenu();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    public void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            View currentFocusedView = getCurrentFocus();
            // With no focused view there is no window token, so nothing is hidden.
            if (currentFocusedView != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logger.error("HomeScreenActivity", e.getMessage(), e);
        }
    }

    /**
     * The menu updates for voicemail.
     */
    private void updateVoicemailMenu() {
        if (!IrisUtils.canCallVoicemail()) {
            removeMenuItem(R.array.menu_voicemail, false);
        }
    }

    /**
     * The menu updates for pull call.
     */
    private void updatePullCallMenu() {
        boolean disabled = getResources().getBoolean(R.bool.callpulldisabled);
        ConfigDetailsBean config = IrisUtils.getConfigBean();

        // A missing config counts as pull call enabled. The resource flag, ML mode and direct-call
        // readiness can each still hide the item.
        if (!disabled && (config == null || config.isCallPullEnabled()) && !IrisUtils
                .isMlMode() && IrisUtils.isDirectCallReady(this)) {
            insertMenuItem(R.array.menu_pullcall, R.array.menu_divider_2);
        } else {
            removeMenuItem(R.array
                    .menu_pullcall, false);
        }
    }

    /**
     * Create Web link menu for link.
     */
    private void createWebLinkMenu() {
        LinkBean linkBean;
        Logger.debug("HomeScreenActivity", "create Web link");
        Iterator<SliderMenuItem> i = menuItems.iterator();
        boolean divider = false;

        // Drops the link items and every menu_divider_id_3 after the first one left by an earlier
        // call, so repeated calls do not stack up links. The first divider survives as the anchor.
        // Example: [A, D3, L1, L2, D3, B] becomes [A, D3, B].
        while (i.hasNext()) {
            SliderMenuItem n = i.next();

            if (n.getId() == getResources().getInteger(R.integer.menu_support_link_id)) {
                i.remove();
            }

            if (n.getId() == getResources().getInteger(R.integer.menu_divider_id_3)) {
                if (divider) {
                    i.remove();
                } else {
                    divider = true;
                }
            }
        }

        if (getConfigDetails() != null) {
            linkBean = getConfigDetails().getLinkBean();
            if (linkBean != null && linkBean.isEnabled() && linkBean.getLinkSize() > 0) {
                ArrayList<SliderMenuItem> menuLinks = null;
                SliderMenuItem n;
                List<LinkBean.Link> linkList = linkBean.getLinks();
                Logger.debug("HomeScreenActivity", "Link type: " + linkBean.getType());

                // A "direct" link type adds one item per enabled link. Any other type adds a
                // single support-links entry.
                if (linkBean.getType().equals("direct")) {
                    if (linkList != null && linkList.size() > 0) {
                        menuLinks = new ArrayList<>();
                        int index = 0;
                        int icon;
                        final int[] iconList = new int[]{R.drawable.weblink_1, R.drawable.weblink_2,
                                R.drawable.weblink_3};

                        for (LinkBean.Link link : linkList) {
                            if (link.isEnabled()) {
                                // The icon index counts every link, including disabled ones, so
                                // icons cycle by position in the config list. Example: links [on,
                                // off, on] get weblink_1 and weblink_3.
                                icon = iconList[index % iconList.length];
                                n = new SliderMenuItem(getResources().getInteger(R.integer.menu_support_link_id), 0, icon);
                                n.setLink(link);

                                // Link items are enabled only while the network is connected when
                                // the menu is built.
                                if (NetworkStatus.getInstance().isConnected(this)) {
                                    n.setEnabled(true);
                                } else {
                                    n.setEnabled(false);
                                }

                                menuLinks.add(n);
                            }

                            index++;
                        }
                    }
                } else if (linkList != null && linkList.size() > 0) {
                    menuLinks = new ArrayList<>();
                    n = new SliderMenuItem(getResources().getInteger(R.integer.menu_support_link_id),
                            R.string.support_links, R.drawable.link);
                    menuLinks.add(n);
                }

                // A fresh divider goes in front of the links, and the whole block is inserted at
                // the surviving divider's index. Example: [A, D3, B] becomes [A, D3, L1, L2, D3,
                // B], and the next call trims it back. If the menu has no such divider, no links
                // are added.
                if (menuLinks != null && menuLinks.size() > 0) {
                    Logger.debug("HomeScreenActivity", "web button links size: " + menuLinks.size());
                    SliderMenuItem b = new SliderMenuItem(getResources().getInteger(R.integer.menu_divider_id_3), 0, 0);
                    int offset = menuItems.indexOf(b);
                    menuLinks.add(0, b);

                    if (offset != -1) {
                        menuItems.addAll(offset, menuLinks);
                    }
                }
            }
        }
    }

    /**
     * Looks up the user's own contact and opens the link with its placeholders filled in.
     */
    public void openWebLink(final LinkBean.Link weblink, final boolean showProgress, final boolean customTabs) {
        Logger.debug("HomeScreenActivity", "Fetch contact details ");

        if (showProgress) {
            IrisUtils.showProgressDialog(this, "");
        }

        // Lookup order is the cached own contact, then the database by IMP id, then by user id. A
        // null contact is allowed and leaves the phone placeholders empty of numbers.
        ContactBean contact = ContactStore.getInstance().getContact(ContactStore.getInstance().getOwnContactId());
        if (contact == null) {
            ContactDao db = ((IrisApp) getApplicationContext()).getContactDao();
            if (db != null) {
                UserProfileData data = SessionManager.getInstance().getUserProfile();
                if (data != null) {
                    String userId = data.getImpId();

                    if (!TextUtils.isEmpty(userId)) {
                        contact = db.findContactById(userId);
                    }

                    userId = data.getUserId();

                    if (contact == null && !TextUtils.isEmpty(userId)) {
                        contact = db.findContactById(userId);
                    }
                }
            }
        }

        replaceUrlPlaceholders(contact, weblink, customTabs);
    }

    /**
     * Replace tag in URL with contact details.
     *
     * @param contact Contact details
     */
    private void replaceUrlPlaceholders(ContactBean contact, final LinkBean.Link weblink, final boolean customTabs) {
        Logger.debug("HomeScreenActivity", "web link replace tag with value");
        String mobilePhone = null;
        String workPhone = null;
        String extension = null;

        // While logging out or with no profile, it stops the web fragment's loading indicator and
        // opens nothing.
        if (SessionManager.getInstance().isLoggingOut() || SessionManager.getInstance().getUserProfile() == null) {
            PrimaryWebFragment fragment = (PrimaryWebFragment) getSupportFragmentManager().findFragmentByTag(PrimaryWebFragment.FRAGMENT_TAG);

            if (fragment != null) {
                fragment.setLoading(false);
                fragment.setProgressVisibility(View.GONE);
            }

            return;
        }

        SessionManager.getInstance().refreshLoginDetails();

        if (SessionManager.getInstance().getLoginDetails() == null || weblink == null || TextUtils
                .isEmpty(weblink.getUrl())) {
            return;
        }

        Logger.debug("HomeScreenActivity", "login Details available");
        String url = weblink.getUrl();

        // Only links whose target is "ext" (any case) have OptionalBWToken turned into BWToken and
        // get a real token fetched. For other links, %(OptionalBWToken) is replaced with "0"
        // below.
        if (url.contains("OptionalBWToken") && "ext".equalsIgnoreCase
                (weblink.getTarget())) {
            url = url.replaceAll("OptionalBWToken", "BWToken");
        }

        ConfigDetailsBean config = getConfigDetails();
        String lid = config != null ? getConfigDetails().getSipUsername() : null;
        if (contact != null) {
            workPhone = IrisUtils.getPhoneNumberOfType(contact, 2, false);
            mobilePhone = IrisUtils.getPhoneNumberOfType(contact, 8, false);
            extension = IrisUtils.getPhoneNumberOfType(contact, 4, false);
        }

        boolean encode = weblink.isEncode();
        // The token value is masked before logging, so the real token never reaches the log.
        Logger.debug("HomeScreenActivity", "Before replace url "
                + url.replaceAll("(?i)(\\s*BWToken|token\\s*)(\\s*=\\s*)(.*?)(.&)", "******&"));
        // The (?i) flag makes only the name inside %( ) case-insensitive. Each placeholder is
        // replaced everywhere it occurs. Values are URL-encoded only when the link asks for it.
        url = url.replaceAll("%(\\((?i)BWUserID\\))", encodeValue(SessionManager.getInstance().getBroadWorksUserId(), encode))
                .replaceAll("%(\\((?i)FirstName\\))", encodeValue(SessionManager.getInstance().getUserProfile().getFirstName(), encode))
                .replaceAll("%(\\((?i)LastName\\))", encodeValue(SessionManager.getInstance().getUserProfile().getLastName(), encode))
                .replaceAll("%(\\((?i)Username\\))", encodeValue(lid, encode))
                .replaceAll("%(\\((?i)JID\\))", encodeValue(SessionManager.getInstance().getUserProfile().getImpId(), encode))
                .replaceAll("%(\\((?i)EMailAddress\\))", encodeValue(SessionManager.getInstance().getUserProfile().getEmailAddress(), encode))
                .replaceAll("%(\\((?i)WorkPhone\\))", encodeValue(workPhone, encode))
                .replaceAll("%(\\((?i)MobilePhone\\))", encodeValue(mobilePhone, encode))
                .replaceAll("%(\\((?i)Extension\\))", encodeValue(extension, encode))
                .replaceAll("%(\\((?i)Language\\))", encodeValue(Locale.getDefault().getLanguage(), encode))
                .replaceAll("%(\\((?i)XSP\\))", encodeValue(SessionManager.getInstance().getLoginDetails().getXspAddress(), encode))
                .replaceAll("%(\\((?i)OptionalBWToken\\))", "0");

        Logger.debug("HomeScreenActivity", "After replace url "
                + url.replaceAll("(?i)(\\s*BWToken|token\\s*)(\\s*=\\s*)(.*?)(.&)", "******&"));
        // A %(BWToken) placeholder needs a login token first. While a fetch is pending (the timer
        // is still set), further link requests are dropped rather than queued.
        if (url.contains("%(BWToken)")) {
            if (shouldAwaitLoginToken()) {
                Logger.debug("HomeScreenActivity", "Fetch LoginToken");
                final String finalUrl = url;
                SessionManager.getInstance().fetchLoginToken()
                        .subscribe(token -> onLoginTokenReceived(finalUrl,
                                "(?i)(\\s*BWToken|token\\s*)(\\s*=\\s*)(.*?)(.&)", weblink, customTabs, token),
                                throwable -> onLoginTokenError(throwable));
            } else {
                Logger.debug("HomeScreenActivity", "Fetching LoginToken in progress");
            }
        } else {
            launchWebLink(weblink, url, customTabs);
        }
    }

    /**
     * Substitutes the token into the URL and launches it, then stops the wait timer so the next
     * link can fetch a new token.
     */
    private void onLoginTokenReceived(String url, String tokenRegex, LinkBean.Link weblink, boolean customTabs, String token) throws Exception {
        Logger.debug("HomeScreenActivity", "After replace LoginToken " + url.replaceAll(tokenRegex, "******&"));
        launchWebLink(weblink, url.replaceAll("%(\\((?i)BWToken\\))", token), customTabs);
        stopLoginTokenTimer();
    }

    /**
     * A failed fetch hides the progress dialog and stops the wait timer, so the user can retry at
     * once.
     */
    private void onLoginTokenError(Throwable throwable) throws Exception {
        IrisUtils.hideProgressDialog();
        Logger.error("HomeScreenActivity", throwable.getMessage(), throwable);
        stopLoginTokenTimer();
    }

    private Timer loginTokenTimer;

    /**
     * Starts the wait timer and returns true only when no wait is pending. This is the single gate
     * that keeps concurrent token fetches from starting.
     */
    private boolean shouldAwaitLoginToken() {
        if (loginTokenTimer == null) {
            awaitLoginToken();
            return true;
        }

        return false;
    }

    /**
     * Replaces any running timer. After 20 seconds the timer task clears the field, so a token
     * request that never answers does not block later links forever.
     */
    public void awaitLoginToken() {
        Logger.debug("HomeScreenActivity", "awaitLoginToken...");
        stopLoginTokenTimer();
        loginTokenTimer = new Timer();
        loginTokenTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.debug("HomeScreenActivity", "LoginToken wait time out");
                loginTokenTimer = null;
            }
        }, TimeUnit.SECONDS.toMillis(20));
    }
}

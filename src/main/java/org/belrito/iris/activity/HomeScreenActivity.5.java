package org.belrito.iris.activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.common.calls.controller.CallController;
import com.belrito.android.common.config.UCConfiguration;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.belrito.android.umslibrary.model.LinkBean;
import com.belrito.android.xsilibrary.model.XsiUser;
import com.google.android.gms.common.api.GoogleApiClient;
import com.verizon.business.digital.mobile.connect.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.belrito.iris.adapters.MemberAdapter;
import org.belrito.iris.analytics.ScreenTracker;
import org.belrito.iris.callbacks.ActivityCallback;
import org.belrito.iris.config.FeatureConfig;
import org.belrito.iris.datamodel.MenuEntry;
import org.belrito.iris.fragments.AboutFragment;
import org.belrito.iris.fragments.CallForwardFragment;
import org.belrito.iris.fragments.CallSettingsFragment;
import org.belrito.iris.fragments.CallsFragment;
import org.belrito.iris.fragments.ContactsFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.FavoritesFragment;
import org.belrito.iris.fragments.GroupsFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.PersonalAssistantFragment;
import org.belrito.iris.fragments.PreferencesFragment;
import org.belrito.iris.fragments.PrimaryWebFragment;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.fragments.UpdatePasswordFragment;
import org.belrito.iris.fragments.SupportLinksFragment;
import org.belrito.iris.manager.CallManager;
import org.belrito.iris.manager.SignOutManager;
import org.belrito.iris.manager.UserManager;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;
import org.belrito.iris.voicemail.VoicemailFragment;

public class HomeScreenActivity extends ActivityNavigator implements MenuItem.OnMenuItemClickListener,
                                                                     View.OnClickListener, View.OnLongClickListener,
                                                                     SearchView.OnQueryTextListener, ActivityHost,
                                                                     GoogleApiClient.ConnectionCallbacks,
                                                                     GoogleApiClient.OnConnectionFailedListener,
                                                                     MemberAdapter.AdapterListener, ActivityCallback {

    private static final String TAG = "HomeScreenActivity";

    MenuItem menuItem;
    private DrawerLayout drawerLayout;
    private ArrayList<MenuEntry> menuItems;
    private String currentFragmentTag = null;

    private boolean fastLoginDone;
    private Toolbar toolbar;
    private CheckedChangeListener checkedChangeListener;
    private MemberAdapter adapter;
    private TextView titleView;
    private LinkedHashMap<Fragment, Fragment.SavedState> savedFragmentStates;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = getMenuInflater();
        UCConfiguration ucConfig = CallController.getInstance().getUCConfiguration();
        // The meeting-invite menu needs both the feature flag and the "more" shortcut view; other
        // views never see it.
        if (ucConfig.isMeetingInviteEnabled() && v.getId() == R.id.shortcut_more_layout) {
            menuInflater.inflate(R.menu.send_meeting_invite_menu, menu);

            String joinLink = ucConfig.getGuestJoinLink();
            // Copying the guest join link is offered only when a non-empty link is configured.
            if (!TextUtils.isEmpty(joinLink)) {
                menu.findItem(R.id.copyGuestJoinLink).setVisible(true);
            } else {
                menu.findItem(R.id.copyGuestJoinLink).setVisible(false);
            }
        }

        // Only the room-call view, any WebView and the slider get the dialing-service menu, and
        // every item in the finished menu is routed to this activity's onMenuItemClick, including
        // items added by the super call.
        if (v.getId() == R.id.callRoomId || v instanceof WebView || v.getId() == R.id.slider) {
            menuInflater.inflate(R.menu.dialing_service_menu, menu);
        }

        String callingNumber = null;
        if (v.getId() == R.id.slider) {
            // The slider carries its number as a view tag under R.id.data, and only the slider
            // supplies one; for other views callingNumber stays null and no item gets an intent.
            callingNumber = (String) v.getTag(R.id.data);

        }


        int itemCount = menu.size();
        for (int index = 0; index < itemCount; index++) {
            menu.getItem(index).setOnMenuItemClickListener(HomeScreenActivity.this);

            // An empty or null number leaves the item's intent unset, so the click handler must
            // cope with a missing "callingNumber" extra.
            if (!TextUtils.isEmpty(callingNumber)) {
                Intent intent = new Intent();
                intent.putExtra("callingNumber", callingNumber);
                menu.getItem(index).setIntent(intent);

            }
        }

    }

    public void refreshMessagesFragment(final boolean forceLoad) {

        // A split-view child manager, when present, owns menu_frame; otherwise the activity's own
        // manager is searched.
        FragmentManager mgr = getSplitViewChildManager();
        mgr = mgr == null ? getSupportFragmentManager() : mgr;
        Fragment fragment = mgr.findFragmentById(R.id.menu_frame);
        // The refresh happens only if the messages fragment is what menu_frame currently shows;
        // otherwise nothing is done.
        if (fragment instanceof MessagesFragment) {
            ((MessagesFragment) fragment).refresh(forceLoad);
        }

    }

    public void showMessages() {
        showMessagesFragment(null, null);
    }


    public void showMessagesFragment(Bundle args, FragmentManager mgr) {
        if (args == null) {
            args = new Bundle();
        }

        if (getLandingPage() == DeploymentModel.TargetType.MESSAGING) {
            popBackStackToTag(MessagesFragment.TAG);
        }

        // On tablets, unless messaging is the landing page, a call without a fragmentId opens the
        // split view instead. The fragmentId put here means a later call with the same args skips
        // this branch.
        if (getLandingPage() != DeploymentModel.TargetType.MESSAGING && getResources().
                getBoolean(R.bool.isTablet) && args.getInt("fragmentId", -1) == -1) {
            args.putInt("fragmentId", 2008);
            showSplitView(args);
            return;
        }

        mgr = mgr == null ? getSupportFragmentManager() : mgr;
        FragmentTransaction fragmentTransaction = mgr.beginTransaction();
        int containerId;

        // As the landing page, or when a fragmentId is already present, messages fill menu_frame
        // without animation; otherwise they slide into content_frame.
        if (getLandingPage() == DeploymentModel.TargetType.MESSAGING || args.getInt("fragmentId", -1) != -1) {
            hideProgressDialog();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            containerId = R.id.menu_frame;
        } else {
            fragmentTransaction
                    .setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_left, R.anim.slide_in_left,
                            R.anim.slide_out_right);
            containerId = R.id.content_frame;
        }

        currentFragmentTag = "Conversation Summary";
        Fragment fragment = mgr.findFragmentByTag(MessagesFragment.TAG);
        // A back stack entry is added only when the fragment is created here. A found fragment is
        // reused and its arguments are replaced in place; if it has no arguments bundle, the new
        // args are dropped.
        if (fragment == null) {
            Logger.d(TAG, "MessagesFragment not found");
            fragment = new MessagesFragment();
            fragment.setArguments(args);
            fragmentTransaction.addToBackStack(MessagesFragment.TAG);
        } else {
            Logger.d(TAG, "MessagesFragment found");
            if (fragment.getArguments() != null) {
                fragment.getArguments().clear();
                fragment.getArguments().putAll(args);
            }

        }
        fragmentTransaction.replace(containerId, fragment, MessagesFragment.TAG);
        ScreenTracker.getInstance().trackScreen(currentFragmentTag);
        // This commit also runs after state has been saved, at the cost of losing the change if
        // the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
        invalidateOptionsMenu();
    }

    private void showPrimaryWebFragment(boolean forceLoad) {
        popBackStackToTag(PrimaryWebFragment.TAG);
        if (getResources().getBoolean(R.bool.isTablet)) {
            findViewById(R.id.content_frame).setVisibility(View.GONE);
            findViewById(R.id.content_tool_bar).setVisibility(View.GONE);
        }
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mgr.beginTransaction();
        int containerId = R.id.menu_frame;
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Before fast login completes, the whole back stack is cleared synchronously, so the
        // primary web fragment becomes the only entry.
        if (!fastLoginDone) {
            while (mgr.getBackStackEntryCount() > 0) {
                mgr.popBackStackImmediate();
            }
        }

        Fragment fragment = mgr.findFragmentByTag(PrimaryWebFragment.TAG);
        // Like messages, only a newly created fragment gets a back stack entry and the landing
        // link; a found one keeps its earlier link and forceLoad.
        if (fragment == null) {
            Logger.d(TAG, "PrimaryWebFragment not found");
            fragment = new PrimaryWebFragment();
            LinkBean.Link link;
            if (getConfigDetails() != null && getConfigDetails().getDeploymentModel() != null) {
                link = getConfigDetails().getDeploymentModel().getLandingPageLink();
            } else {
                // Without loaded config, the stored landing page URL is used, falling back to
                // "about:blank".
                Logger.d(TAG, "Config not loadded sending blank");
                link = new LinkBean.Link();
                link.setUrl(AppPreferences.getString("landing_page_url", "about:blank"));
            }
            ((PrimaryWebFragment) fragment).setLandingPageLink(link);
            ((PrimaryWebFragment) fragment).setForceLoad(forceLoad);
            fragmentTransaction.addToBackStack(PrimaryWebFragment.TAG);
        } else {
            Logger.d(TAG, "PrimaryWebFragment found");
        }
        fragmentTransaction.replace(containerId, fragment, PrimaryWebFragment.TAG);
        fragmentTransaction.commitAllowingStateLoss();
        invalidateOptionsMenu();
    }

    /**
     * Clears the back stack only before fast login completes, and only when menu_frame already
     * shows a fragment whose tag matches (case-insensitive); otherwise nothing happens.
     */
    private void popBackStackToTag(String fragmentTag) {
        if (!fastLoginDone) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            if (fragment != null && !TextUtils.isEmpty(fragment.getTag()) && fragment.getTag()
                    .equalsIgnoreCase(fragmentTag)) {
                while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            }
        }
    }

    public void showSplitView(Bundle args) {
        SplitViewFragment splitViewDialogFragment = (SplitViewFragment) getSupportFragmentManager()
                .findFragmentByTag("SplitViewFragment");
        // A split view whose dialog is showing is updated in place; in every other case a new one
        // is added with no container, so it appears only as a dialog.
        if (splitViewDialogFragment != null && splitViewDialogFragment.getDialog() != null && splitViewDialogFragment.getDialog()
                .isShowing()) {
            splitViewDialogFragment.update(args);
        } else {
            Logger.e(TAG, "Launching SplitViewFragment");
            splitViewDialogFragment = new SplitViewFragment();
            splitViewDialogFragment.setArguments(args);

            FragmentManager mgr = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = mgr.beginTransaction();
            fragmentTransaction.add(splitViewDialogFragment, "SplitViewFragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void showCallsFragment(Bundle args, FragmentManager mgr) {
        popBackStackToTag(CallsFragment.TAG);
        hideProgressDialog();
        if (args == null) {
            args = new Bundle();
        }
        // The tablet rule matches showMessagesFragment: without a fragmentId, calls open in the
        // common dialog with fragmentId 2004.
        if (getLandingPage() != DeploymentModel.TargetType.RECENT_CALLS && getResources().getBoolean(R.bool.isTablet)
                && args.getInt("fragmentId", -1) == -1) {
            args.putInt("fragmentId", 2004);
            showCommonDialog(args);
        } else {
            mgr = mgr == null ? getSupportFragmentManager() : mgr;
            FragmentTransaction fragmentTransaction = mgr.beginTransaction();

            currentFragmentTag = "Conversation Summary";
            ScreenTracker.getInstance().trackScreen(currentFragmentTag);
            int containerId;
            if (getLandingPage() == DeploymentModel.TargetType.RECENT_CALLS) {
                hideProgressDialog();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                containerId = R.id.menu_frame;
            } else {
                fragmentTransaction
                        .setCustomAnimations(R.anim.slide_in_right,
                                R.anim.slide_out_left, R.anim.slide_in_left,
                                R.anim.slide_out_right);
                containerId = R.id.content_frame;
            }
            // A found CallsFragment keeps its old arguments, and unlike messages a back stack
            // entry is added on every call.
            Fragment fragment = mgr.findFragmentByTag(CallsFragment.TAG);
            if (fragment == null) {
                Logger.d(TAG, "CallsFragment not found");
                fragment = new CallsFragment();
                fragment.setArguments(args);
            } else {
                Logger.d(TAG, "CallsFragment found");
            }
            fragmentTransaction.addToBackStack(CallsFragment.TAG);
            fragmentTransaction.replace(containerId, fragment, CallsFragment.TAG);
            fragmentTransaction.commitAllowingStateLoss();
            invalidateOptionsMenu();
        }
    }


    /**
     * With mgr null, the activity's manager is used, with slide animations and back stack
     * trimming; with a given mgr, neither applies. postion is read only for section 1018, as an
     * index into menuItems.
     */
    public void launchMenuSection(int postion, int menuSection, FragmentManager mgr, View view) {

        Logger.e(TAG, "Launching Support Links fragment");
        Fragment fragment = null;
        FragmentTransaction fragmentTransaction;
        if (mgr == null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction
                    .setCustomAnimations(R.anim.slide_in_right,
                            R.anim.slide_out_left, R.anim.slide_in_left,
                            R.anim.slide_out_right);
            // Unless the directory is showing, trim the back stack (two entries are kept in tablet landscape)
            if (!(getSupportFragmentManager()
                    .findFragmentById(R.id.content_frame) instanceof ContactsFragment)) {
                // Tablet landscape keeps two entries and other layouts keep one; for example, four
                // entries on a phone lead to three pops.
                int saveFragCount = IrisUtils.isTabletLandscape() ? 2 : 1;
                while (getSupportFragmentManager().getBackStackEntryCount() > saveFragCount) {
                    try {
                        getSupportFragmentManager().popBackStackImmediate();
                    } catch (IllegalStateException e) {
                    }
                }
            }
        } else {
            fragmentTransaction = mgr.beginTransaction();
        }

        String backstackTag = null;// Stays null for sections that are not added to the back stack
        switch (menuSection) {
            case 1001:
                Logger.e(TAG, "Launching Messages fragment");
                showMessages();
                return;
            case 1002:
                Logger.e(TAG, "Launching Call My Room fragment");
                XsiUser me = UserManager.getInstance().getCurrentUser();
                boolean defaultCallStatus = CallManager.getInstance().hasMultipleDialingOptions(me);
                if (defaultCallStatus) {
                    // The context menu is opened for this one view and unregistered straight away,
                    // so later long presses on it do not open it again; onCreateContextMenu builds
                    // the items.
                    registerForContextMenu(view);
                    openContextMenu(view);
                    unregisterForContextMenu(view);
                } else {
                    CallManager.getInstance().callMyRoom(this, me, 1);
                }
                break;
            case 1007:
                Logger.e(TAG, "Launching Directory fragment");
                fragment = new ContactsFragment();
                backstackTag = ContactsFragment.TAG;
                fragmentTransaction
                        .replace(R.id.content_frame, fragment, ContactsFragment.TAG);
                makeViewsInaccessible();
                break;
            case 1006:
                Logger.e(TAG, "Launching Groups fragment");
                fragment = new GroupsFragment();
                backstackTag = GroupsFragment.TAG;
                fragmentTransaction
                        .replace(R.id.content_frame, fragment, GroupsFragment.TAG);
                makeViewsInaccessible();
                break;
            case 1010:
                Logger.e(TAG, "Launching Call History fragment");
                showCallsFragment(null, null);
                makeViewsInaccessible();
                return;
            case 1005:
                Logger.e(TAG, "Launching Favories fragment");
                fragment = new FavoritesFragment();
                backstackTag = FavoritesFragment.TAG;
                fragmentTransaction
                        .replace(R.id.content_frame, fragment, FavoritesFragment.TAG);
                makeViewsInaccessible();
                break;
            case 1009:
                Logger.e(TAG, "Launching DialPad fragment");
                fragment = new DialPadFragment();
                backstackTag = DialPadFragment.TAG;
                fragmentTransaction
                        .replace(R.id.content_frame, fragment, DialPadFragment.TAG);
                makeViewsInaccessible();
                break;
            case 1013:
                Logger.e(TAG, "Launching Call Forward fragment");
                fragment = new CallForwardFragment();
                backstackTag = CallForwardFragment.TAG;
                Bundle args = new Bundle();
                args.putInt("call_fwd_id", 201);
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.content_frame, fragment, CallForwardFragment.TAG);
                break;
            case 1018:
                Logger.e(TAG, "Launching Support Links fragment");
                ConfigDetailsBean config = getConfigDetails();
                // Without config, no fragment is placed and only the trimming above takes effect.
                if (config != null) {
                    LinkBean linkBean = config.getLinkBean();
                    backstackTag = null;
                    // A "direct" link bean opens the selected entry's own link without any
                    // fragment: target "main" or "csw" (any case) loads in the primary view, any
                    // other target goes to openWebLink. The early return skips the commit, and a
                    // link without a URL does nothing.
                    if (linkBean != null && linkBean.getType().equals("direct")) {
                        LinkBean.Link link = menuItems.get(postion).getLink();
                        if (link != null && link.getUrl() != null) {
                            if ((link.getTarget() != null) && (link.getTarget()
                                    .equalsIgnoreCase("main") || link
                                    .getTarget().equalsIgnoreCase("csw"))) {
                                loadLinkInPrimaryView(link);
                            } else {
                                openWebLink(link, true, true);
                            }
                        }
                        return;
                    } else {
                        fragment = new SupportLinksFragment();
                        backstackTag = SupportLinksFragment.TAG;
                        fragmentTransaction.replace(R.id.content_frame, fragment, SupportLinksFragment.TAG);
                    }
                }
                break;
            case 1019:
                Logger.e(TAG, "Launching About fragment");
                AboutFragment aboutDialog = new AboutFragment();
                getDialogHelper().show(aboutDialog, AboutFragment.TAG);
                backstackTag = AboutFragment.TAG;
                break;
            case 1015:
                Logger.e(TAG, "Launching Preferences fragment");
                fragment = new PreferencesFragment();
                backstackTag = PreferencesFragment.TAG;
                fragmentTransaction.replace(R.id.content_frame, fragment, PreferencesFragment.TAG);
                makeViewsInaccessible();
                break;
            case 1017:
                Logger.e(TAG, "Launching Update Password fragment");
                showUpdatePassword();
                break;
            case 1021:
                Logger.e(TAG, "Clicked on Signout option");
                SignOutManager.getInstance().signOut(this);
                break;
            case 1020:
                Logger.e(TAG, "Launching Help WebPage");
                IrisUtils.openHelpUrl();
                break;

            case 1014:
                Logger.e(TAG, "Launching Personal Assistant fragment");
                fragment = new PersonalAssistantFragment();
                backstackTag = PersonalAssistantFragment.TAG;
                fragmentTransaction.replace(R.id.content_frame, fragment, PersonalAssistantFragment.TAG);
                break;
            case 1034:
                Logger.e(TAG, "Launching Call Settings fragment");
                fragment = new CallSettingsFragment();
                backstackTag = ContactsFragment.TAG;
                fragmentTransaction.replace(R.id.content_frame, fragment, CallSettingsFragment.TAG);
                break;
            case 1025:
                Logger.e(TAG, "Clicked on voice mail option");
                // Visual voicemail takes precedence over dialing the voicemail number; if neither
                // is enabled, nothing opens, though views are still made inaccessible.
                if (FeatureConfig.getInstance().isVisualVoicemailEnabled()) {
                    fragment = new VoicemailFragment();
                    backstackTag = VoicemailFragment.TAG;
                    fragmentTransaction.replace(R.id.content_frame, fragment, VoicemailFragment.TAG);
                } else if (FeatureConfig.isVoicemailCallEnabled()) {
                    String voicemailNumber = FeatureConfig.getInstance().getVoicemailNumber();
                    CallManager.getInstance().dialNumber(this, voicemailNumber, 1);
                }
                makeViewsInaccessible();
                break;
            case 1029:
                Logger.e(TAG, "Clicked on call pull option");
                startPullCall(false);
                break;
            case 1031:
                openServiceScreen();
                break;

            case 1032:
                // The drawer is closed first so the profile is not opened behind it.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                openUserProfile();
                break;

            case 1033:
                openActivityScreen();
                break;
            default:
                break;
        }


        // Only sections that set a tag can be undone with Back; the others commit without a back
        // stack entry.
        if (backstackTag != null) {
            fragmentTransaction.addToBackStack(backstackTag);
        }

        // An expanded action view is collapsed so it does not stay open over the new section.
        if (menuItem != null && menuItem.isActionViewExpanded()) {
            menuItem.collapseActionView();
        }

        // This commit also runs for sections that added nothing to the transaction.
        fragmentTransaction.commitAllowingStateLoss();

    }


    public void showUpdatePassword() {
        UpdatePasswordFragment passwordFragment = new UpdatePasswordFragment();
        getDialogHelper().show(passwordFragment, UpdatePasswordFragment.TAG);
    }


}

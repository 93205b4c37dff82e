package org.belrito.iris.activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.DeploymentModel;
import com.google.android.gms.common.api.GoogleApiClient;
import com.verizon.business.digital.mobile.connect.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.belrito.iris.adapters.RightDrawerAdapter;
import org.belrito.iris.callbacks.ActivityCallback;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.GroupBean;
import org.belrito.iris.datamodel.db.MessageBean;
import org.belrito.iris.fragments.ActivityFragment;
import org.belrito.iris.fragments.AnywhereFragment;
import org.belrito.iris.fragments.AnywhereSettingsFragment;
import org.belrito.iris.fragments.CallFromFragment;
import org.belrito.iris.fragments.CallsFragment;
import org.belrito.iris.fragments.ChatFragment;
import org.belrito.iris.fragments.CommonDialogFragment;
import org.belrito.iris.fragments.ContactDetailFragment;
import org.belrito.iris.fragments.ContactProfileFragment;
import org.belrito.iris.fragments.ContactsFragment;
import org.belrito.iris.fragments.DialPadFragment;
import org.belrito.iris.fragments.DialingServiceFragment;
import org.belrito.iris.fragments.GroupMemberFragment;
import org.belrito.iris.fragments.HubFragment;
import org.belrito.iris.fragments.InviteFragment;
import org.belrito.iris.fragments.MeetingFragment;
import org.belrito.iris.fragments.MessagesFragment;
import org.belrito.iris.fragments.NativeContactFragment;
import org.belrito.iris.fragments.PreferencesFragment;
import org.belrito.iris.fragments.PrimaryWebFragment;
import org.belrito.iris.fragments.ServiceFragment;
import org.belrito.iris.fragments.SplitViewFragment;
import org.belrito.iris.fragments.UserProfileFragment;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.managers.SessionManager;
import org.belrito.iris.notifications.ScfNotificationManager;
import org.belrito.iris.util.IrisUtils;

/**
 * Home screen host. Every open method either uses the activity's own fragment manager or, when one
 * is passed in, a child manager such as the common dialog's. Each call adds one back stack entry
 * named after the fragment's tag.
 */
public class HomeScreenActivity extends ActivityNavigator
        implements MenuItem.OnMenuItemClickListener,
        View.OnClickListener, View.OnLongClickListener, SearchView.OnQueryTextListener, ActivityHost,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, RightDrawerAdapter.AdapterListener,
        ActivityCallback {

    private Handler handler = new Handler();
    private long backPressTime = 0L;
    private Dialog dialog;
    private Intent groupChatIntent;
    MenuItem menuItem;
    private Toolbar toolbar, secondaryToolbar;
    private RightDrawerAdapter drawerAdapter;
    private DrawerLayout drawerLayout;
    private String launchMessage;
    private SwitchCheckedListener switchCheckedListener;

    // Pops every back stack entry except the landing screen and the messages list.
    public void popBackStackExceptTarget() {
        DeploymentModel.TargetType landingPage = getLandingPage();
        String fragmentTag = null;

        // Landing pages other than these four leave fragmentTag null. equalsIgnoreCase(null)
        // returns false, so in that case only entries named after MessagesFragment.TAG are kept.
        switch (landingPage) {
            case WEB_VIEW:
                fragmentTag = PrimaryWebFragment.TAG;
                break;
            case MESSAGING:
                fragmentTag = MessagesFragment.TAG;
                break;
            case RECENT_CALLS:
                fragmentTag = CallsFragment.TAG;
                break;
            case DIAL_PAD:
                fragmentTag = DialPadFragment.TAG;
                break;
            default:
                break;
        }
        for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(i);
            if (!backStackEntry.getName().equalsIgnoreCase(fragmentTag) && !backStackEntry.getName().equalsIgnoreCase(MessagesFragment.TAG)) {
                // popBackStack only queues the pop, so the count and the indices read by this loop
                // stay those of the stack before any entry is removed. An inclusive pop by name
                // also removes every entry above the named one.
                getSupportFragmentManager().popBackStack(backStackEntry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    public void showMessage(MessageBean messageBean) {
        showMessageAndJoin(messageBean, false, 0);
    }

    public void showMessageWithLaunchMode(MessageBean messageBean, int launchMode) {
        showMessageAndJoin(messageBean, false, launchMode);
    }

    public void showMessageAndJoin(MessageBean messageBean, boolean join, int launchMode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", messageBean);
        bundle.putString("queryString", launchMessage);
        // True on tablets, false on phones.
        bundle.putBoolean("remove_view",
                getResources().getBoolean(R.bool.isTablet));
        bundle.putInt("launch_mode", launchMode);
        // "actionString" is absent unless join is true.
        if (join) {
            bundle.putString("actionString", "join");
        }
        showMainFragment(bundle, null);
    }

    public void openNewChatWithShareText(boolean fromFab, List<?> members, int chatType, String sharedText) {
        ChatFragment newChat = new ChatFragment();
        Bundle bundle = new Bundle();
        if (fromFab) {
            // The key is stored only when true. An absent key reads back as false with a default,
            // so readers see the same value either way.
            bundle.putBoolean(getString(R.string.from_fab), fromFab);
        }
        bundle.putInt("chat_type", chatType);
        if (members != null) {
            if (members.size() > 0) {
                // The cast throws ClassCastException unless the list passed in is Serializable. An
                // ArrayList qualifies. A null or empty list leaves "members" out of the bundle
                // entirely.
                bundle.putSerializable("members", (Serializable) members);
            }
        }
        bundle.putString("shared_text", sharedText);
        newChat.setArguments(bundle);
        getFragmentNavigator().showFragment(newChat, ChatFragment.TAG);
    }

    public void openConversation(boolean fromFab, int chatType, String iConversationId) {
        ChatFragment newChat = new ChatFragment();
        Bundle bundle = new Bundle();
        if (fromFab) {
            bundle.putBoolean(getString(R.string.from_fab), fromFab);
        }
        bundle.putInt("chat_type", chatType);
        bundle.putString("conversation_id", iConversationId);
        newChat.setArguments(bundle);
        getFragmentNavigator().showFragment(newChat, ChatFragment.TAG);
    }

    public void openNewChat(boolean fromFab, List<?> members, int chatType) {
        Logger.log("HomeScreenActivity", "Launching new chat window without share text");
        // Collapses any expanded toolbar action view before the chat is shown. toolbar must
        // already be set.
        toolbar.collapseActionView();
        openNewChatWithShareText(fromFab, members, chatType, null);
    }

    public void openUserProfile() {
        // With no current user the call does nothing.
        if (SessionManager.getInstance().getCurrentUser() != null) {
            Logger.log("HomeScreenActivity", "Launching User Profile Screen");
            UserProfileFragment newFragment = new UserProfileFragment();
            Bundle bundle = new Bundle();
            String impId = SessionManager.getInstance().getCurrentUser().getImpId();
            // TextUtils.isEmpty covers both null and "" so the user id is used whenever no IMP id
            // is set.
            bundle.putString("contactId", TextUtils.isEmpty(impId) ? SessionManager.getInstance().getCurrentUser().getUserId() : impId);
            newFragment.setArguments(bundle);
            getFragmentNavigator().showFragment(newFragment, UserProfileFragment.TAG);
        }
    }

    private void openServiceScreen() {
        // The service screen opens only when both checks pass. Otherwise the call does nothing.
        if (IrisUtils.isMessageGatewayValid() && (IrisUtils.isPresenceComponentEnabled())) {

            ServiceFragment newFragment = new ServiceFragment();
            getFragmentNavigator().showFragment(newFragment, ServiceFragment.TAG);
        }
    }

    private void openActivityScreen() {
        ActivityFragment newFragment = new ActivityFragment();
        getFragmentNavigator().showFragment(newFragment, ActivityFragment.TAG);
    }

    public void openContactDetails(final Bundle bundle) {
        if (bundle != null) {
            // The user's own contact opens the user profile instead.
            if (ApiService.getInstance().getOwnContactId().equalsIgnoreCase(bundle.getString("contactId"))) {
                openUserProfile();
                return;
            }
            // This writes into the caller's bundle, which then becomes the fragment's arguments.
            bundle.putBoolean("nativeContact", false);
            // A bundle without "contentView" opens the detail dialog. With it, RECENT_CALLS
            // landings replace the content frame and every other landing shows the shared dialog.
            if (bundle.getBoolean("contentView", false)) {
                if (getLandingPage() != DeploymentModel.TargetType.RECENT_CALLS) {
                    bundle.putInt("fragmentId", 2010);
                    showCommonDialog(bundle);
                } else {
                    showContactProfile(bundle, null);
                }
            } else {
                showContactDetailDialog(bundle);
            }
        }
    }

    public void openContactDetailsDeferred(final Bundle bundle) {
        // The Handler was created with the activity on the main thread, so this runs on that
        // thread after the current message finishes. It takes the native-contact path, which sets
        // "nativeContact" to true.
        handler.post(() -> HomeScreenActivity.this.openContactProfile(bundle));
    }

    private void openContactProfile(Bundle bundle) {
        Logger.log("HomeScreenActivity", "Launching Contact Profile Screen");
        if (bundle != null) {
            bundle.putBoolean("nativeContact", true);
            if (bundle.getBoolean("contentView", false)) {
                if (getLandingPage() != DeploymentModel.TargetType.RECENT_CALLS) {
                    bundle.putInt("fragmentId", 2011);
                    showCommonDialog(bundle);
                } else {
                    showNativeContactDetails(bundle, null);
                }
            } else {
                showContactDetailDialog(bundle);
            }
        }

    }

    private void showContactDetailDialog(Bundle bundle) {
        Logger.log("HomeScreenActivity", "Launching Contact Profile Screen");
        ContactDetailFragment newFragment = new ContactDetailFragment();
        newFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is added without a container, so it shows as a dialog only. Committing with
        // state loss allowed avoids an exception after onSaveInstanceState, but the add can be
        // lost if the activity is restored.
        ft.add(newFragment, "ContactDetailDialogFragment");
        ft.commitAllowingStateLoss();
    }

    public void showContactProfile(Bundle bundle, FragmentManager fragmentManager) {
        if (bundle != null) {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            try {
                // Both profile kinds are popped first, so at most one contact profile screen sits
                // on this stack. The queued pops run before the replace committed below, because
                // transactions run in the order they are queued.
                fragmentManager.popBackStack(ContactProfileFragment.TAG,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.popBackStack(NativeContactFragment.TAG,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException ignored) {
            }
            Logger.log("HomeScreenActivity", "Launching Contact Profile Screen");
            ContactProfileFragment newFragment = new ContactProfileFragment();
            newFragment.setArguments(bundle);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The four animations are enter, exit, pop-enter and pop-exit. Going back slides the
            // screens the opposite way to going forward.
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            // Whatever manager is used, its host view must contain R.id.content_frame, or the
            // transaction fails with "No view found for id" when it executes.
            ft.replace(R.id.content_frame, newFragment, ContactProfileFragment.TAG);
            ft.addToBackStack(ContactProfileFragment.TAG);
            ft.commitAllowingStateLoss();
        }
    }

    public void showNativeContactDetails(Bundle bundle, FragmentManager fragmentManager) {
        // Unlike showContactProfile, a null bundle is not checked. The fragment then opens with no
        // arguments.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        try {
            fragmentManager.popBackStack(NativeContactFragment.TAG,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.popBackStack(ContactProfileFragment.TAG,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException ignored) {
        }
        Logger.log("HomeScreenActivity", "Launching Contact Details Screen for Native contacts");
        NativeContactFragment nativeContactFragment = new NativeContactFragment();
        nativeContactFragment.setArguments(bundle);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, nativeContactFragment, NativeContactFragment.TAG);
        ft.addToBackStack(NativeContactFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    // A dialog that is already showing is dismissed and opened again with the new arguments.
    public void showCommonDialog(Bundle bundle) {
        CommonDialogFragment dialogFragment = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        if (dialogFragment == null
                || dialogFragment.getDialog() == null
                || !dialogFragment.getDialog().isShowing()) {
            Logger.log("HomeScreenActivity", "Launching MainDialogFragment");
            CommonDialogFragment newFragment = new CommonDialogFragment();
            newFragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(newFragment, "CommonDialogFragment");
            ft.commitAllowingStateLoss();
        } else {
            if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                dialogFragment.getDialog().dismiss();
                // After dismiss() the dialog no longer reports isShowing(), so this call takes the
                // first branch and adds a fresh fragment with the new bundle. The recursion is
                // never more than one level deep.
                showCommonDialog(bundle);
            } else {
                dialogFragment.updateContent(bundle);
            }
        }
    }

    public void dismissCommonDialog() {
        CommonDialogFragment dialogFragment = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }

    public FragmentManager getCommonDialogChildManager() {
        CommonDialogFragment dialogFragment = (CommonDialogFragment) getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        // Null when no common dialog fragment is attached.
        if (dialogFragment != null)
            return dialogFragment.getChildFragmentManager();
        else
            return null;
    }

    private FragmentManager getSplitViewChildManager() {
        // Returns null on phones, on MESSAGING landings, or when no SplitViewFragment is attached.
        if ((getLandingPage() != DeploymentModel.TargetType.MESSAGING) && getResources().getBoolean(R.bool.isTablet)) {
            SplitViewFragment dialogFragment = (SplitViewFragment) getSupportFragmentManager().findFragmentByTag("SplitViewFragment");
            if (dialogFragment != null) {
                return dialogFragment.getChildFragmentManager();
            }
        }
        return null;
    }

    public void openGroupMemberFromGroup(FragmentManager fragmentManager, GroupBean groupBean) {
        Logger.log("HomeScreenActivity", "Launching Group Member from group data");
        GroupMemberFragment groupMemberFragment = new GroupMemberFragment();
        groupMemberFragment.setGroup(groupBean);
        FragmentTransaction ft;
        // Only the activity's own manager gets slide animations here. A supplied child manager
        // replaces without animation, unlike openGroupMemberList.
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            ft = fragmentManager.beginTransaction();
        }
        ft.replace(R.id.content_frame, groupMemberFragment, GroupMemberFragment.TAG);
        ft.addToBackStack(GroupMemberFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    public void openGroupMemberList(ArrayList<ContactBean> contactBeans, FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching Group Member from Member List");
        GroupMemberFragment groupMemberFragment = new GroupMemberFragment();
        groupMemberFragment.setMembers(contactBeans);
        FragmentTransaction ft;
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, groupMemberFragment, GroupMemberFragment.TAG);
        ft.addToBackStack(GroupMemberFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    public void openHubScreen(FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching Hub Screen");
        HubFragment newFragment = new HubFragment();
        FragmentTransaction ft;
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, newFragment, HubFragment.TAG);
        ft.addToBackStack(HubFragment.TAG);
        ft.commitAllowingStateLoss();
        // commitAllowingStateLoss is asynchronous, so this runs before HubFragment has created its
        // views.
        makeViewsInaccessible();
    }

    public void openScfNotificationScreen(FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching SCF Notification Screen");
        // fragmentManager is passed through unchanged and may be null.
        ScfNotificationManager.getInstance().showNotifications("", fragmentManager);
    }

    public void openDialingServiceScreen(FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching Dialing Service Screen");
        DialingServiceFragment newFragment = new DialingServiceFragment();
        FragmentTransaction ft;
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, newFragment, DialingServiceFragment.TAG);
        ft.addToBackStack(DialingServiceFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    public void openMeetingScreen(FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching Meeting Screen");
        MeetingFragment newFragment = new MeetingFragment();
        FragmentTransaction ft;
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, newFragment, MeetingFragment.TAG);
        ft.addToBackStack(MeetingFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    public void openCallFromScreen(FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching CallFrom Screen");
        CallFromFragment newFragment = new CallFromFragment();
        FragmentTransaction ft;
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, newFragment, "CallFromFragment");
        // The literal name must match in any popBackStack or findFragmentByTag call for this
        // screen.
        ft.addToBackStack("CallFromFragment");
        ft.commitAllowingStateLoss();
    }

    public void openAnywhereScreen(FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching AnyWhere Screen");
        AnywhereFragment newFragment = new AnywhereFragment();
        FragmentTransaction ft;
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, newFragment, AnywhereFragment.TAG);
        ft.addToBackStack(AnywhereFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    public void openAnywhereSettings() {
        groupChatIntent = null;
        Bundle anywhereData = new Bundle();
        // Tablets show the settings inside the shared dialog. Phones replace the content frame.
        if (getResources().getBoolean(R.bool.isTablet)) {
            anywhereData.putInt("fragmentId", 2005);
            showCommonDialog(anywhereData);
        } else {
            showAnywhereFragment(anywhereData, null);
        }
    }

    public void showAnywhereFragment(Bundle anywhereData, FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching AnyWhere Screen");
        FragmentTransaction ft;
        if (fragmentManager == null) {
            // The manager is reassigned so that the lookup below searches the activity's own
            // manager.
            fragmentManager = getSupportFragmentManager();
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }
        // An existing settings screen is reused and not added to the back stack again.
        AnywhereSettingsFragment newFragment = (AnywhereSettingsFragment) fragmentManager.findFragmentByTag(AnywhereSettingsFragment.TAG);
        // A reused fragment keeps its earlier arguments, so anywhereData is applied only when a
        // new fragment is created.
        if (newFragment == null) {
            newFragment = new AnywhereSettingsFragment();
            newFragment.setArguments(anywhereData);
            ft.addToBackStack(AnywhereSettingsFragment.TAG);
        }

        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, newFragment, AnywhereSettingsFragment.TAG);
        ft.commitAllowingStateLoss();
    }


    public void openInviteScreen(FragmentManager fragmentManager) {
        Logger.log("HomeScreenActivity", "Launching AnyWhere Screen");
        InviteFragment newFragment = new InviteFragment();
        FragmentTransaction ft;
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, newFragment, InviteFragment.TAG);
        ft.addToBackStack(InviteFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    public void openContactsScreen(FragmentManager fragmentManager) {
        ContactsFragment newFragment = new ContactsFragment();
        FragmentTransaction ft;
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, newFragment, ContactsFragment.TAG);
        ft.addToBackStack(ContactsFragment.TAG);
        ft.commitAllowingStateLoss();
    }

    public void openSearchScreen(Bundle bundle, FragmentManager fragmentManager) {
        // This opens PreferencesFragment, using the caller's bundle as its arguments.
        PreferencesFragment preferencesFragment = new PreferencesFragment();
        preferencesFragment.setArguments(bundle);
        FragmentTransaction ft;
        if (fragmentManager == null) {
            ft = getSupportFragmentManager().beginTransaction();
        } else {
            ft = fragmentManager.beginTransaction();
        }
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.content_frame, preferencesFragment, PreferencesFragment.TAG);
        ft.addToBackStack(PreferencesFragment.TAG);
        ft.commitAllowingStateLoss();
    }

}

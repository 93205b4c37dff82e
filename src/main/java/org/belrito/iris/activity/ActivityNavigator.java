/*
 * The base activity of the main screen sets up its layout, colours and the two panes, and defers
 * fragment work until the screen can show fragments. A subclass calls createWithLayout from its
 * onCreate, then initializeComponents once its views exist, and setUpViews again whenever views
 * are rebuilt; the kept colour resources and the content pane rules are applied each time. Work
 * that touches fragments goes through runWhenReady, which queues it in readyTasks until
 * onPostResume drains the queue, with Navigator.isReady as the test. The three helpers share the
 * activity's fragment manager: Navigator passes dialogs to DialogHelper, and FragmentNavigator
 * replaces content_frame and adds a back-stack entry.
 */
package org.belrito.iris.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrito.android.umslibrary.model.LinkBean;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.call.CallController;
import org.belrito.iris.fragments.PrimaryWebFragment;
import org.belrito.iris.fragments.WebLinkFragment;
import org.belrito.iris.managers.PendingTaskManager;
import org.belrito.iris.state.CallState;
import org.belrito.iris.util.DynamicBrandingUtils;
import org.belrito.iris.util.IrisUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the main screen. It owns the screen's layout set-up, colours, the two panes
 * (menu_frame with the landing list, content_frame with opened screens), the drawer list, the
 * fragment and dialog helpers, and the queue of work that waits until the screen can show
 * fragments (between onPostResume and onSaveInstanceState).
 */
public abstract class ActivityNavigator extends AppCompatActivity {

    /**
     * Bound to the main looper, so posted work runs on the UI thread; cancelDismiss can only
     * remove runnables that were posted through this same handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Touched only on the main thread, because runWhenReady re-posts itself from other threads;
     * tasks run in the order they were added.
     */
    private final List<Runnable> readyTasks = new ArrayList<>();
    private final ScreenState screenState = new ScreenState();
    private final Navigator navigator = new Navigator();
    private final DialogHelper dialogHelper = new DialogHelper();
    private final FragmentNavigator fragmentNavigator = new FragmentNavigator();
    /**
     * True from onPostResume until onPause; it is one of the three conditions of
     * Navigator.isReady.
     */
    private boolean resumed;
    /**
     * Zero means no colour was set, since int fields start at zero; setUpViews skips zero.
     */
    private int backgroundColorRes;
    private int statusBarColorRes;
    /**
     * Makes sure the lifecycle callbacks are registered once; without it each setUpViews call
     * would add another listener, and updateContentPane would run several times per fragment view.
     */
    private boolean contentPaneListening;

    /** Looks up the views of the current layout (rootView may be null: the activity's content). */
    public abstract void getUiControls(View rootView);

    /** Fills the link's placeholders and opens it (customTabs false: in the landing web page if there is one). */
    public abstract void openWebLink(LinkBean.Link link, boolean showProgress, boolean customTabs);

    /** The activity's onCreate work: creates the activity and sets its layout. */
    protected void createWithLayout(int layoutRes, Bundle savedInstanceState) {
        // Calls super.onCreate itself, so the subclass's onCreate must call this and not
        // super.onCreate as well; the layout is set only after the activity is created.
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
    }

    /** Colours the layout's root with a brand colour; kept for layouts set later. */
    protected void applyBackgroundColor(int colorRes) {
        // Stored before the root check, so setUpViews can still apply it to a layout set later
        // even when no root exists yet.
        backgroundColorRes = colorRes;
        View root = getLayoutRoot();
        if (root != null) {
            root.setBackgroundColor(DynamicBrandingUtils.resolveColor(this, colorRes));
        }
    }

    protected void setStatusBarColor(int colorRes) {
        statusBarColorRes = colorRes;
        // Window.setStatusBarColor exists from API 21; on older devices the resource is only kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(DynamicBrandingUtils.resolveColor(this, colorRes));
        }
    }

    /** Called once the screen's services and views are in place; configuration changes count from then on. */
    protected void initializeComponents() {
        setUpViews();
        // Set only after the views are set up, so nothing sees the screen as initialized before
        // its views exist.
        screenState.initialized = true;
    }

    /** Applies the kept colours and the content pane rules to the views of the current layout. */
    protected void setUpViews() {
        if (backgroundColorRes != 0) {
            applyBackgroundColor(backgroundColorRes);
        }
        if (statusBarColorRes != 0) {
            setStatusBarColor(statusBarColorRes);
        }
        setupContentPane();
    }

    /**
     * The content pane follows content_frame: on phones it shows only while it holds a screen,
     * over the landing list; on tablets the "no item selected" text fills it while it is empty.
     */
    protected void setupContentPane() {
        // The callbacks are registered non-recursively, so only fragments of the activity's own
        // manager update the pane and their child fragments do not.
        if (!contentPaneListening) {
            contentPaneListening = true;
            getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                    updateContentPane();
                }

                @Override
                public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                    updateContentPane();
                }
            }, false);
        }
        // Also runs at once, because after a layout is rebuilt fragments may already be in
        // content_frame without a new view event.
        updateContentPane();
    }

    private void updateContentPane() {
        View contentFrame = findViewById(R.id.content_frame);
        if (contentFrame == null) {
            return;
        }
        boolean empty = getContentFragment() == null;
        boolean tablet = getResources().getBoolean(R.bool.isTablet);
        // On tablets the visibility of content_frame stays as the layout set it; only the
        // placeholder text changes.
        if (!tablet) {
            contentFrame.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
        View noItem = findViewById(R.id.no_item_selected);
        if (noItem != null) {
            // Example: on a tablet with content_frame visible and empty, the text shows; once a
            // fragment's view is created it hides; on a phone tablet is false, so the text is
            // always GONE.
            noItem.setVisibility(tablet && empty && contentFrame.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }

    private Fragment getContentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A fragment that is found but no longer added, as during its removal, counts as an empty
        // pane.
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    private View getLayoutRoot() {
        ViewGroup content = findViewById(android.R.id.content);
        // The first child of android.R.id.content is the view inflated by setContentView; the
        // result is null before any layout is set.
        return content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
    }

    /** Nothing is open over the landing list. */
    protected boolean isMenuPaneActive() {
        return getContentFragment() == null;
    }

    /** Only one pane shows: content_frame is empty or hidden. */
    protected boolean isSinglePane() {
        View contentFrame = findViewById(R.id.content_frame);
        // True when nothing is open, when the layout has no content_frame, or when content_frame
        // is hidden.
        return isMenuPaneActive() || contentFrame == null || contentFrame.getVisibility() != View.VISIBLE;
    }

    /** The landing screen in menu_frame is what the user sees. */
    protected boolean isSecondaryLanding() {
        return getSupportFragmentManager().findFragmentById(R.id.menu_frame) != null && isMenuPaneActive();
    }

    /** At most the landing entry is on the back stack. */
    protected boolean isOnHomeTab() {
        // Zero or one entries count as home, so the landing entry alone keeps the user on the home
        // tab.
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    /** The window is shared with another app (multi-window). */
    protected boolean isSplitScreen() {
        // isInMultiWindowMode exists from API 24; older devices always report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
    }

    /** Redraws the drawer rows and the options menu. */
    protected void refreshDrawer() {
        RecyclerView list = findViewById(R.id.RecyclerView);
        if (list != null && list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
        invalidateOptionsMenu();
    }

    /** The drawer opens by swipe only on the home tab; the rows are redrawn. */
    protected void refreshDrawerState() {
        DrawerLayout drawer = findViewById(R.id.DrawerLayout);
        if (drawer != null) {
            // LOCK_MODE_LOCKED_CLOSED stops the drawer from being swiped open on deeper screens.
            drawer.setDrawerLockMode(isOnHomeTab() ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        refreshDrawer();
    }

    /** Runs the task on the main thread after the work already queued there. */
    protected void startDeferred(Runnable task) {
        mainHandler.post(task);
    }

    /** Work that waited for the sign-in to finish. */
    protected void runPostLoginTasks() {
        PendingTaskManager.getInstance().runPending();
    }

    /** Runs the task now on the main thread if the screen can show fragments, else when it next can. */
    protected void runWhenReady(Runnable task) {
        // Off the main thread the call posts itself, and readiness is checked again once it runs
        // on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> runWhenReady(task));
        } else if (navigator.isReady()) {
            task.run();
        } else {
            // There is no de-duplication: a runnable queued twice runs twice on the next
            // onPostResume.
            readyTasks.add(task);
        }
    }

    /**
     * Behaves exactly like runWhenReady.
     */
    protected void executeWhenReady(Runnable task) {
        runWhenReady(task);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        resumed = true;
        // Iterates over a copy: a task that queues more work can add to readyTasks while the loop
        // runs without breaking the iteration, and that work waits for the next onPostResume.
        List<Runnable> tasks = new ArrayList<>(readyTasks);
        readyTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so a task arriving during the pause is queued and not run.
        resumed = false;
        super.onPause();
    }

    /** Runs the task after the next layout pass of the window. */
    protected void postLayoutUpdate(Runnable task) {
        final View decor = getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the task runs once, on the first layout
                // pass only.
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                task.run();
            }
        });
        // Forces a layout pass, so the listener fires even when nothing else in the window
        // changes.
        decor.requestLayout();
    }

    /** After a rotation on a phone the same layout is kept: its views are set up and laid out again. */
    protected void rebuildPhoneLayout() {
        setUpViews();
        View root = getLayoutRoot();
        if (root != null) {
            root.requestLayout();
        }
        invalidateOptionsMenu();
    }

    public ScreenState getScreenState() {
        return screenState;
    }

    public Navigator getNavigator() {
        return navigator;
    }

    public DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    public FragmentNavigator getFragmentNavigator() {
        return fragmentNavigator;
    }

    public CallState getCallState() {
        // The state comes from a process-wide singleton and is not held by this activity.
        return CallState.getInstance();
    }

    /** Brings up the screen of the call that came in while the app was away. */
    protected void showPendingCall() {
        CallController.getInstance().showXsiCallScreen();
    }

    /** Drops a scheduled dismiss that was posted through this screen's main-thread queue. */
    protected void cancelDismiss(Runnable dismiss) {
        if (dismiss != null) {
            // removeCallbacks matches by the same Runnable instance, so the caller must pass the
            // object it posted.
            mainHandler.removeCallbacks(dismiss);
        }
    }

    public void showAlert(String title, String message) {
        // Only an OK button is offered; its label comes from resources, and the two trailing
        // arguments are null.
        IrisUtils.showAlertDialog(this, title, message, getString(R.string.ok), null, null);
    }

    public void showInfoDialog(String title, String message) {
        // Same dialog as showAlert.
        showAlert(title, message);
    }

    /** Opens the link in the landing web page if there is one, else in a web-link dialog. */
    protected void loadLinkInPrimaryView(LinkBean.Link link) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PrimaryWebFragment.TAG);
        // instanceof is also false when no fragment has the tag, so a missing web page leads to
        // the dialog.
        if (fragment instanceof PrimaryWebFragment) {
            // Opens with a progress indicator, and customTabs is false so the link stays in the
            // landing page.
            openWebLink(link, true, false);
        } else {
            WebLinkFragment webLink = new WebLinkFragment();
            webLink.setLink(link);
            // Goes through DialogHelper, so the dialog is still added after the state has been
            // saved.
            navigator.showDialogFragment(webLink, WebLinkFragment.TAG);
        }
    }

    /** Before a room is joined or called from the drawer: the keyboard goes away. */
    protected void prepareRoomAction() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is closed through the focused view's window token; with no focused view
            // nothing is done.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** A web-link dialog was closed; with refresh the landing web page reloads. */
    protected void onWebLinkClosed(boolean refresh) {
        // The options menu is rebuilt whether or not the page reloads.
        invalidateOptionsMenu();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PrimaryWebFragment.TAG);
        if (refresh && fragment instanceof PrimaryWebFragment) {
            ((PrimaryWebFragment) fragment).reload();
        }
    }

    /** A close request with no web-link dialog open: the top screen closes, or the activity with finish. */
    protected void onCloseRequested(boolean finish) {
        if (finish) {
            finish();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /** Flags of the screen as a whole. */
    public static class ScreenState {
        /**
         * Set only by initializeComponents and never cleared in this class.
         */
        private boolean initialized;
        private boolean landingPageChanged;

        public boolean isInitialized() {
            return initialized;
        }

        /** The landing page setting changed; the next configuration change rebuilds the screen. */
        public boolean isLandingPageChanged() {
            return landingPageChanged;
        }

        public void setLandingPageChanged(boolean landingPageChanged) {
            this.landingPageChanged = landingPageChanged;
        }
    }

    /** Shows dialogs on the activity and says whether fragments can be shown now. */
    public class Navigator {
        private boolean redirectPending;

        /** Between onPostResume and the saving of the activity's state. */
        public boolean isReady() {
            // Example: after onPostResume all three conditions hold; once onSaveInstanceState has
            // run, isStateSaved is true, so work is queued until the next onPostResume.
            return resumed && !isFinishing() && !getSupportFragmentManager().isStateSaved();
        }

        /** A move to the landing screen waits for the screen to be ready. */
        public void setRedirectPending(boolean redirectPending) {
            this.redirectPending = redirectPending;
        }

        public void showDialogFragment(DialogFragment fragment, String tag) {
            dialogHelper.showFragment(fragment, getSupportFragmentManager(), tag);
        }
    }

    /** Shows dialog fragments. */
    public class DialogHelper {
        public void show(DialogFragment fragment, String tag) {
            showFragment(fragment, getSupportFragmentManager(), tag);
        }

        public void showDialog(DialogFragment fragment, String tag) {
            showFragment(fragment, getSupportFragmentManager(), tag);
        }

        /** Shows the dialog in the given manager (for example a fragment's child manager). */
        public void showFragment(DialogFragment fragment, FragmentManager manager, String tag) {
            // Once state is saved, DialogFragment.show would throw because it uses a plain commit,
            // so the dialog is added with commitAllowingStateLoss and may be missing after a
            // restore.
            if (manager.isStateSaved()) {
                manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
            } else {
                fragment.show(manager, tag);
            }
        }
    }

    /** Opens screens in content_frame, each on the back stack under its tag. */
    public class FragmentNavigator {
        public void showFragment(Fragment fragment, String tag) {
            // The four animations are enter, exit, pop-enter and pop-exit, so going back slides
            // the other way; the tag names both the fragment and its back-stack entry, and
            // commitAllowingStateLoss lets this run after state is saved.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                    .replace(R.id.content_frame, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }
}

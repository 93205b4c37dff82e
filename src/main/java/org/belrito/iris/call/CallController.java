/*
 * Places calls through CallDevice and reacts to its state callbacks on the main thread, keeping
 * the call screen (the CallDialog found by DIALOG_TAG) in step with the current call. The hosting
 * activity is held weakly in activityRef, which getCallHandler, placeCall and CallHandler.resume
 * replace. uiPaused and screenPending, written by the handler's pause and resume, decide whether a
 * screen can be shown now or must wait for postResume. A Runnable on the main handler reschedules
 * itself to refresh the calling account periodically.
 */
package org.belrito.iris.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belrito.android.common.activity.ActivityHost;
import com.belrito.android.common.calls.Call;
import com.belrito.android.common.calls.CallDevice;
import com.belrito.android.common.config.UCConfiguration;
import com.belrito.android.logging.Logger;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.app.IrisApp;
import org.belrito.iris.call.dialog.CallDialog;
import org.belrito.iris.callbar.CallBarController;
import org.belrito.iris.client.ClientManager;
import org.belrito.iris.datamodel.db.CallLogEntry;
import org.belrito.iris.datamodel.db.IrisDatabase;
import org.belrito.iris.managers.CallManager;
import org.belrito.iris.managers.CallStateHolder;
import org.belrito.iris.managers.RoomManager;
import org.belrito.iris.state.CallState;
import org.belrito.iris.util.IrisUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The calling module's front: places calls on the phone-call device for an activity, shows the
 * call screen (CallDialog, tag "calldialogfragment") on that activity and routes call intents to
 * it. ClientManager is the same client seen from the sign-in side; its bind(activity) is
 * getCallHandler(activity).
 */
public class CallController implements CallDevice.Listener {
    private static final String TAG = "CallController";
    public static final String DIALOG_TAG = "calldialogfragment";

    private static CallController instance;

    /**
     * Handler on the main looper: device callbacks and the periodic refresh are posted here, so
     * all fragment and view work runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UCConfiguration ucConfiguration = new UCConfiguration();
    /**
     * Held weakly so a destroyed activity can be collected; every reader treats null as having no
     * screen to use.
     */
    private WeakReference<FragmentActivity> activityRef = new WeakReference<>(null);
    // No call screen is shown between the screen's onPause and its next resume.
    private boolean uiPaused;
    /**
     * Set when showXsiCallScreen could not show the screen; postResume retries it, and the end of
     * the last active call clears it.
     */
    private boolean screenPending;
    /**
     * A period of 0 means stopped; startCallsRefresh compares against it to ignore a repeated
     * request for the same period.
     */
    private long callsRefreshPeriod;
    private final Runnable callsRefresh = new Runnable() {
        @Override
        public void run() {
            ClientManager.getInstance().refreshAccount();
            // the voicemail counts just read reach the screen's badge
            if (activityRef.get() instanceof HomeScreenActivity) {
                ((HomeScreenActivity) activityRef.get()).refreshVoicemailCountNow();
            }
            // Reschedules itself with the current period; stopCallsRefresh removes the pending
            // post, which ends the loop.
            mainHandler.postDelayed(this, callsRefreshPeriod);
        }
    };

    public static synchronized CallController getInstance() {
        if (instance == null) {
            instance = new CallController();
            // Registered only once, at creation, so every device state change from then on reaches
            // onCallStateChanged.
            CallDevice.getInstance().addListener(instance);
        }
        return instance;
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    /** The handler through which an activity hosts the call module (screens, intents, lifecycle). */
    public CallHandler getCallHandler(Activity activity) {
        if (activity instanceof FragmentActivity) {
            // Each request retargets the controller to this activity; an activity that is not a
            // FragmentActivity leaves the previous target in place.
            activityRef = new WeakReference<>((FragmentActivity) activity);
        }
        return new CallHandler(activity);
    }

    /**
     * The module's UC options from the current server data: invitations to the own room need
     * guests to be able to join (the guest client); the guest link is the room's.
     */
    public UCConfiguration getUCConfiguration() {
        ConfigDetailsBean config = IrisUtils.getConfigBean();
        // Recomputed on every call and written into the one shared UCConfiguration, so callers
        // holding an earlier result see the new values as well.
        ucConfiguration.setMeetingInviteEnabled(config != null && config.isGuestClientEnabled());
        ucConfiguration.setGuestJoinLink(RoomManager.getInstance().getGuestJoinLink());
        return ucConfiguration;
    }

    public boolean isCallActive() {
        return CallDevice.getInstance().isInCall();
    }

    public boolean hasActiveCall() {
        return isCallActive();
    }

    public boolean isVoicemailEnabled() {
        return IrisUtils.canCallVoicemail();
    }

    public boolean hasVoicemailAccess() {
        return isVoicemailEnabled();
    }

    public boolean isVoipEnabled() {
        return IrisUtils.isVoipOptionsEnabled();
    }

    /** The conference room a call went to, or null for a call to a person or number. */
    public String getRoomId(Call call) {
        return call == null ? null : call.getRoomId();
    }

    /**
     * A call link without a launch type: the first recipient is dialled; with none the dial pad
     * opens. An intent that is no call link (no action, no recipients: the launcher's) does nothing.
     */
    public void handleDeepLink(String action, List<String> recipients) {
        FragmentActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        if (recipients != null && !recipients.isEmpty()) {
            // Spaces are removed before stripPhoneSeparators runs; only the first recipient is
            // dialled and the rest are ignored.
            CallManager.getInstance().dial(activity, IrisUtils.stripPhoneSeparators(recipients.get(0).replace(" ", "")), 1);
        } else if (action != null && activity instanceof ActivityHost) {
            ((ActivityHost) activity).showDialpadTab();
        }
    }

    /** Refreshes the calling account (voicemail counts, call settings) now and every periodMs. */
    public void startCallsRefresh(long periodMs) {
        // Example: startCallsRefresh(60000) twice posts the loop once; a different period stops
        // the old loop, and the new one then runs at once. Asking for 0 while stopped does
        // nothing.
        if (callsRefreshPeriod == periodMs) {
            return;
        }
        stopCallsRefresh();
        callsRefreshPeriod = periodMs;
        mainHandler.post(callsRefresh);
    }

    public void stopCallsRefresh() {
        mainHandler.removeCallbacks(callsRefresh);
        callsRefreshPeriod = 0;
    }

    /** Places a call from the given screen, which then shows the call screen. */
    public Call placeCall(Activity activity, String number, int callType, String roomId) {
        if (activity instanceof FragmentActivity) {
            activityRef = new WeakReference<>((FragmentActivity) activity);
        }
        // Any parked incoming call is dropped before dialling, so postResume no longer finds it.
        CallState.getInstance().setPendingCall(null);
        Logger.d(TAG, "Dialling " + number + " type " + callType);
        Call call = CallDevice.getInstance().dial(number, callType);
        // Stored on the call so that getRoomId can report it later; a null roomId leaves the call
        // as one to a person or number.
        call.setRoomId(roomId);
        return call;
    }

    public boolean isCallScreenVisible() {
        CallDialog dialog = findCallDialog();
        Dialog d = dialog == null ? null : dialog.getDialog();
        // True only when the fragment exists, has built its Dialog and that Dialog is showing; a
        // minimized (hidden) screen counts as not visible.
        return d != null && d.isShowing();
    }

    /** Hides the call screen; the call goes on and the call bar stands for it. */
    public void minimizeCallScreen() {
        CallDialog dialog = findCallDialog();
        if (dialog != null && dialog.getDialog() != null) {
            // hide keeps both the fragment and its Dialog, so showXsiCallScreen can show the same
            // screen again without recreating it.
            dialog.getDialog().hide();
        }
    }

    public void closeCallScreen() {
        CallDialog dialog = findCallDialog();
        if (dialog != null) {
            // Allowing state loss lets the screen close even after the activity has saved its
            // state, for example when a call ends while the app is in the background.
            dialog.dismissAllowingStateLoss();
        }
    }

    /** Brings back the call screen of the current call. */
    public void showXsiCallScreen() {
        // With no active call on the device nothing is shown, and screenPending is left as it is.
        if (!isCallActive()) {
            return;
        }
        CallDialog dialog = findCallDialog();
        if (dialog != null && dialog.getDialog() != null) {
            dialog.getDialog().show();
            return;
        }
        FragmentActivity activity = activityRef.get();
        // A DialogFragment shown after the manager has saved its state would throw, so in that
        // case, or with no activity or a paused UI, the request waits for postResume.
        if (activity == null || uiPaused || activity.getSupportFragmentManager().isStateSaved()) {
            screenPending = true;
            return;
        }
        screenPending = false;
        // A parked incoming call is on screen now.
        CallState.getInstance().setPendingCall(null);
        // Uses the same tag that findCallDialog looks up, so later refreshes, hides and closes
        // reach this screen.
        new CallDialog().show(activity.getSupportFragmentManager(), DIALOG_TAG);
    }

    @Override
    public void onCallStateChanged(final Call call) {
        // Posting runs applyCallState on the main looper whichever thread the device calls back
        // on.
        mainHandler.post(() -> applyCallState(call));
    }

    private void applyCallState(Call call) {
        FragmentActivity activity = activityRef.get();
        // Every state other than connected asks the host to refresh its dial pad.
        if (activity instanceof ActivityHost && call.getState() != Call.STATE_CONNECTED) {
            ((ActivityHost) activity).scheduleDialpadRefresh();
        }
        if (call.getState() == Call.STATE_ENDED) {
            IrisDatabase db = ((IrisApp) IrisUtils.getContext().getApplicationContext()).getDatabase();
            if (db != null) {
                // Each ended call is saved to the call log with only its number set.
                db.saveCallLogEntry(new CallLogEntry(call.getNumber(), null, null));
            }
            // Compared by identity, so only the parked call that just ended is cleared and a
            // different parked call stays.
            if (CallState.getInstance().getPendingCall() == call) {
                CallState.getInstance().setPendingCall(null);
            }
            // While another call is still active the screen stays open for it; only when none is
            // left are the pending request cleared and the screen closed.
            if (!isCallActive()) {
                screenPending = false;
                closeCallScreen();
                if (activity instanceof ActivityHost) {
                    ((ActivityHost) activity).onCallEnded();
                }
            }
        } else if (call.getState() == Call.STATE_RINGING || call.getState() == Call.STATE_DIALING) {
            // Only incoming calls are parked; an outgoing call with no usable screen still goes on
            // to showXsiCallScreen, which marks the screen pending.
            if (call.isIncoming() && (activity == null || uiPaused)) {
                // Nobody can show it now; the screen picks it up on resume.
                CallState.getInstance().setPendingCall(call);
                return;
            }
            if (activity instanceof ActivityHost) {
                ((ActivityHost) activity).onCallRequested(call, false);
                // The host may have closed the old call screen; that must be done before the new one.
                if (!activity.getSupportFragmentManager().isStateSaved()) {
                    activity.getSupportFragmentManager().executePendingTransactions();
                }
            }
            showXsiCallScreen();
        }
        // Every state change that gets this far redraws an existing screen; the parking branch
        // returns before reaching it.
        CallDialog dialog = findCallDialog();
        if (dialog != null) {
            dialog.refresh();
        }
    }

    private CallDialog findCallDialog() {
        FragmentActivity activity = activityRef.get();
        if (activity == null) {
            return null;
        }
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        // A fragment under that tag that is not a CallDialog counts as absent.
        return f instanceof CallDialog ? (CallDialog) f : null;
    }

    public void setUiPaused(boolean paused) {
        uiPaused = paused;
    }

    /** One activity's link to the call module. */
    public class CallHandler {
        /**
         * The activity this handler was made for; pause and resume act on it even after another
         * activity has taken activityRef.
         */
        private final Activity activity;

        CallHandler(Activity activity) {
            this.activity = activity;
        }

        /** Call intents from notifications and widgets. */
        public void handleIntent(Intent intent) {
            // Activities that are not hosts, and intents without an action such as a plain
            // launcher intent, do nothing here.
            if (intent == null || intent.getAction() == null || !(activity instanceof ActivityHost)) {
                return;
            }
            ActivityHost host = (ActivityHost) activity;
            String action = intent.getAction();
            // Actions are matched ignoring case; any other action is ignored.
            if ("action_missed_calls".equalsIgnoreCase(action)) {
                // Already on show, the call log needs no reopening.
                if (!CallStateHolder.getInstance().isCallLogVisible()) {
                    host.showCallLogTab();
                }
            } else if ("action_voicemail".equalsIgnoreCase(action)) {
                host.openVoicemailOrDialpad();
            } else if ("action_voice_call".equalsIgnoreCase(action)) {
                // With a call in progress the host shows it; otherwise it opens the dial pad.
                if (isCallActive()) {
                    host.showXsiCall();
                } else {
                    host.showDialpadTab();
                }
            }
        }

        public void resume() {
            if (activity instanceof FragmentActivity) {
                activityRef = new WeakReference<>((FragmentActivity) activity);
            }
            // Resume retargets activityRef and unpauses but shows nothing itself; postResume shows
            // a pending screen afterwards.
            uiPaused = false;
            CallBarController.getInstance().attach(activity);
        }

        public void pause() {
            // Only the flag changes, and activityRef still points at this activity, so while
            // paused a call screen found there can still be closed or refreshed.
            uiPaused = true;
            CallBarController.getInstance().detach(activity);
        }

        /** A call screen asked for while paused is shown now. */
        public void postResume() {
            // Example: an outgoing call dialled while paused sets screenPending; once resume has
            // cleared uiPaused, this call shows the screen and showXsiCallScreen resets the flag.
            if (screenPending && !uiPaused) {
                showXsiCallScreen();
            }
        }
    }
}

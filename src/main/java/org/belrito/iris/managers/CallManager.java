/*
 * Turns a person, contact or room into a dial string and hands it to CallController, which places
 * the call. Rooms dial their bridge with the PIN appended. People go through dial, which also
 * flags the call when its number matches the one set by setPullCallNumber. The three can-methods
 * give the same answer: a user is given and video calling is on.
 */
package org.belrito.iris.managers;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrito.android.common.calls.Call;
import com.belrito.android.xsilibrary.model.XsiUser;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.call.CallController;
import org.belrito.iris.datamodel.db.ConferenceRoomBean;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.util.IrisUtils;

/**
 * Starts calls from the screens. Call types: 1 voice, 2 video, 4097 a voice call from a long
 * press (no choice menu). A person is called on their preferred number; a room (someone's
 * conference bridge) on bridge number and PIN.
 */
public class CallManager {
    private static final CallManager INSTANCE = new CallManager();

    /**
     * Set before a pull is dialled and cleared once a dialled number matches it; guarded by this
     * instance's lock.
     */
    private String pullCallNumber;

    public static CallManager getInstance() {
        return INSTANCE;
    }

    public boolean isVideoCallEnabled() {
        return IrisUtils.isVideoCallEnabled();
    }

    /** True when the user should choose voice or video first. */
    public boolean canMakeCall(XsiUser user) {
        return user != null && isVideoCallEnabled();
    }

    public boolean canStartCall(XsiUser user) {
        return canMakeCall(user);
    }

    public boolean hasMultipleDialingOptions(XsiUser user) {
        return canMakeCall(user);
    }

    /** Calls the person. */
    public void placeCall(Activity activity, XsiUser user, int callType) {
        if (user != null) {
            dial(activity, IrisUtils.getPreferredIdentifier(user), callType);
        }
    }

    public void placeCallToContact(Activity activity, ContactBean contact, int callType) {
        dial(activity, IrisUtils.getPreferredIdentifier(contact), callType);
    }

    /** Calls the user's room (conference bridge). */
    public void placeCallDirect(Activity activity, XsiUser user, int callType) {
        if (user == null) {
            return;
        }
        // Fills in the bridge number and PIN on the user before they are read.
        IrisUtils.fillMissingConferenceInfo(user);
        String bridge = user.getConfCallId();
        if (TextUtils.isEmpty(bridge)) {
            Toast.makeText(activity, R.string.room_info_not_available, Toast.LENGTH_LONG).show();
            return;
        }
        // Commas pause the dialer before the PIN: bridge 5551234 with PIN 987 gives
        // "5551234,,987#". With no PIN, the bridge alone is dialled.
        String number = TextUtils.isEmpty(user.getConfCallPin()) ? bridge : bridge + ",," + user.getConfCallPin() + "#";
        // The room id travels with the call to CallController.
        String roomId = RoomIdResolver.getInstance().getRoomId(user.getUserId(), user.getUri());
        CallController.getInstance().placeCall(activity, number, callType, roomId);
    }

    /** Calls the contact's room (its bridge room, type 3), or the contact when it has none. */
    public void callContact(Activity activity, ContactBean contact, int callType) {
        if (contact.getConferenceRooms() != null) {
            for (ConferenceRoomBean room : contact.getConferenceRooms()) {
                // Only type 3 rooms with a bridge number count; the first such room wins and the
                // rest are ignored.
                if (room.getRoomType() != null && room.getRoomType() == 3) {
                    String bridge = SessionManager.getBridgeNumber(room.getBridgeAddress());
                    if (!TextUtils.isEmpty(bridge)) {
                        CallController.getInstance().placeCall(activity, bridge, callType, String.valueOf(room.getRoomId()));
                        return;
                    }
                }
            }
        }
        // Reached when no room qualified, including a contact with no rooms at all.
        placeCallToContact(activity, contact, callType);
    }

    /** Dials a number; the number of a call being pulled marks that call as the pull. */
    public void dial(Context context, String number, int callType) {
        if (TextUtils.isEmpty(number)) {
            Toast.makeText(context, R.string.unable_to_process, Toast.LENGTH_SHORT).show();
            return;
        }
        // Separators are stripped only for the comparison, and CallController still gets the
        // number as given. So "555-1234" matches a stored "5551234".
        String dialled = PhoneNumberUtils.stripSeparators(number);
        // A non-Activity context passes null to CallController.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        Call call = CallController.getInstance().placeCall(activity, number, callType, null);
        synchronized (this) {
            // A match marks the call once and clears the number, so a later call to the same
            // number is an ordinary call.
            if (pullCallNumber != null && pullCallNumber.equals(dialled)) {
                call.setPulled(true);
                pullCallNumber = null;
            }
        }
    }

    /** The number of the call about to be pulled from another device. */
    public synchronized void setPullCallNumber(String number) {
        pullCallNumber = number;
    }

    public boolean isInCall() {
        return CallController.getInstance().isCallActive();
    }

    /** The screen went to the background: no call screen is shown until it resumes. */
    public void pause() {
        CallController.getInstance().setUiPaused(true);
    }
}

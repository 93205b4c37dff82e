/*
 * Answers room and call questions about contacts by walking the conference rooms stored on
 * ContactBean records from ContactStore, plus the server config and app preferences. Every room
 * query goes through findRoom, which picks a contact and returns its first room of the wanted
 * type; the public methods then read the id, type or bridge address off that room. Nothing is
 * cached, so each call reflects the contact store as it is at that moment.
 */
package org.belrito.iris.managers;

import android.text.TextUtils;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.xsilibrary.model.XsiUser;

import org.belrito.iris.datamodel.db.ConferenceRoomBean;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.util.AppPreferences;
import org.belrito.iris.util.IrisUtils;

/**
 * Finds the conference rooms of contacts (the rooms stored with each contact) and whether rooms
 * and room calls may be used. Room types: -1 none, 1 chat room, 2 web room (opened at its
 * address), 3 dial-in bridge.
 */
public class RoomIdResolver {

    private static final RoomIdResolver instance = new RoomIdResolver();

    public static RoomIdResolver getInstance() {
        return instance;
    }

    /** The first room of the contact found by contactId, else by userId; null when none. */
    private ConferenceRoomBean findRoom(String userId, String contactId, int type) {
        // contactId wins; userId is only tried when no contact is found for contactId, not when
        // that contact merely has no matching room.
        ContactBean contact = ContactStore.getInstance().findContact(contactId);
        if (contact == null) {
            contact = ContactStore.getInstance().findContact(userId);
        }
        if (contact != null && contact.getConferenceRooms() != null) {
            for (ConferenceRoomBean room : contact.getConferenceRooms()) {
                // Type -1 accepts any room; Integer.equals keeps a room with a null type from
                // throwing and never matches it. Rooms are checked in list order, so with several
                // matches the first wins.
                if (type == -1 || Integer.valueOf(type).equals(room.getRoomType())) {
                    return room;
                }
            }
        }
        return null;
    }

    public String getRoomId(String userId, String contactId) {
        ConferenceRoomBean room = findRoom(userId, contactId, -1);
        return room != null ? room.getRoomId() : null;
    }

    public int getRoomType(String contactId) {
        ConferenceRoomBean room = findRoom(null, contactId, -1);
        // Returns the type of the first room whatever that type is, and -1 when there is no room
        // or its type is null.
        return room != null && room.getRoomType() != null ? room.getRoomType() : -1;
    }

    /** The address of the contact's web room (type 2); null when it has none. */
    public String getWebexUrl(String userId, String contactId) {
        ConferenceRoomBean room = findRoom(userId, contactId, 2);
        return room != null ? room.getBridgeAddress() : null;
    }

    public int getConferenceType(ApiService.ConferenceInfo info) {
        return info != null ? info.type : -1;
    }

    /** The web address of the room; roomId, when given, must match the room's id. */
    public String getConferenceUrl(String roomId, ApiService.ConferenceInfo info) {
        // With roomId null any non-null info passes; with roomId "a" and info.roomId "b" the
        // result is null.
        return info != null && (roomId == null || roomId.equals(info.roomId)) ? info.url : null;
    }

    /** The type of the user's own room when it is a chat room (1) or web room (2), else 0. */
    public int getRoomState(XsiUser user) {
        if (user == null || !isRoomsEnabled()) {
            return 0;
        }
        int type = getRoomType(user.getContactId());
        // Dial-in bridges (3) and unknown types read as 0, as do a null user and disabled rooms;
        // for example type 3 returns 0.
        return type == 1 || type == 2 ? type : 0;
    }

    /** Rooms are a component of the server's deployment. */
    public boolean isRoomsEnabled() {
        ConfigDetailsBean config = IrisUtils.getConfigBean();
        return config != null && config.getDeploymentModel() != null
                && config.getDeploymentModel().isComponentPresent("rooms", false);
    }

    public boolean isJoinRoomAvailable() {
        // Uses the local user's own ids from ApiService and ContactStore, so it tells whether the
        // user can join their own room.
        return isRoomsEnabled() && getRoomId(ApiService.getInstance().getUserId(), ContactStore.getInstance().getOwnContactId()) != null;
    }

    /** The user has a dial-in bridge. */
    public boolean isCallRoomAvailable(XsiUser user) {
        return user != null && findRoom(user.getUserId(), user.getContactId(), 3) != null;
    }

    /** A room call needs the user's conference id (and the pin, when it has one, goes with it). */
    public boolean isRoomCallAllowed(XsiUser user) {
        return user != null && !TextUtils.isEmpty(user.getConfCallId());
    }

    public boolean supportsRoomCall(XsiUser user) {
        // Either a stored bridge room or a conference id is enough.
        return isCallRoomAvailable(user) || isRoomCallAllowed(user);
    }

    /** The user has a number to call. */
    public boolean supportsDirectCall(XsiUser user) {
        return user != null && !TextUtils.isEmpty(IrisUtils.getPreferredIdentifier(user));
    }

    /** The user has chosen to hide the own presence. */
    public boolean isSelfPresenceHidden() {
        return AppPreferences.getPref("hide_own_presence", false);
    }

    /** The server hides the presence of other users from this user. */
    public boolean isOtherPresenceHidden() {
        return AppPreferences.getPref("hide_other_presence", false);
    }
}

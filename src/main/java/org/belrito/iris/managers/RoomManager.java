/*
 * Tracks group-chat rooms: which rooms are active, the last JSON the server returned for each, and
 * room ids from accepted invitations that still need joining. Joins, leaves and refreshes go
 * through ApiService; each successful change updates the shared collections under this instance's
 * lock and then calls notifyRoomList, which dispatches a change on the room-list URI to every
 * registered ContentObserver. Invitations arrive through handleLaunch, handleGroupChatInvite or an
 * access grant, are queued in pendingInvites, and leave it only when joinInvited's join succeeds
 * or the invite is rejected. Own-room helpers read the local user's contact from ContactStore.
 */
package org.belrito.iris.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.verizon.business.digital.mobile.connect.R;

import org.belrito.iris.callbacks.ActivityCallback;
import org.belrito.iris.datamodel.db.ConferenceRoomBean;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.util.IrisUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Group-chat rooms: joins and leaves them through the ApiService, keeps which rooms are active and
 * what the server last said about each, and tells the registered observers when that changes.
 */
public class RoomManager {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static RoomManager instance;

    /**
     * activeRooms, roomInfo, observers, listeners and pendingInvites are read and written only
     * while holding this instance's lock; code that works outside the lock copies them first.
     */
    private final Set<String> activeRooms = new HashSet<>();
    /**
     * The whole server answer per room id, replaced on each join or successful refresh; guestLink
     * and participants are read from it.
     */
    private final Map<String, JsonObject> roomInfo = new HashMap<>();
    private final List<ContentObserver> observers = new ArrayList<>();
    private final List<ActivityCallback> listeners = new ArrayList<>();
    /** Room ids of invitations accepted while they could not be joined yet. */
    private final List<String> pendingInvites = new ArrayList<>();
    /**
     * The last room joined through joinRoom, unless a caller sets another.
     */
    private String recentRoomId;

    public static synchronized RoomManager getInstance() {
        if (instance == null) {
            instance = new RoomManager();
        }
        return instance;
    }

    public synchronized void registerObserver(ContentObserver observer) {
        // Duplicates are skipped, so an observer registered twice is told only once per change.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(ContentObserver observer) {
        observers.remove(observer);
    }

    public synchronized void registerListener(ActivityCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized boolean isActive(String roomId) {
        return roomId != null && activeRooms.contains(roomId);
    }

    public String getRecentRoomId() {
        return recentRoomId;
    }

    public void setRecentRoomId(String roomId) {
        recentRoomId = roomId;
    }

    /**
     * Joins the room on the server. Emits the server's answer on the main thread; the room is
     * active from then on. inviteUri is the invitation the join answers, or null.
     */
    public Observable<JsonObject> joinRoom(Activity activity, String contactId, String roomId, String inviteUri) {
        // Cold: nothing is sent until someone subscribes. The blocking request runs on the io
        // scheduler, and execute turns a non-2xx reply or an empty body into an IOException that
        // reaches onError, so a failed join never marks the room active.
        return Observable.fromCallable(() -> execute(ApiService.getInstance().joinRoom(roomId, inviteUri)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(info -> {
                    // The lock is held only for the shared collections; notifyRoomList takes it
                    // again on its own to copy the observers.
                    synchronized (this) {
                        activeRooms.add(roomId);
                        roomInfo.put(roomId, info);
                    }
                    recentRoomId = roomId;
                    notifyRoomList();
                });
    }

    /** Leaves the room on the server. Observers are told unless silent is set. */
    public void leaveRoom(String roomId, boolean silent) {
        if (roomId == null) {
            return;
        }
        ApiService.getInstance().leaveRoom(roomId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only a successful reply drops the room; on an error reply or a network failure
                // it stays active, yet observers are still told unless silent.
                if (response.isSuccessful()) {
                    synchronized (RoomManager.this) {
                        activeRooms.remove(roomId);
                    }
                }
                if (!silent) {
                    notifyRoomList();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!silent) {
                    notifyRoomList();
                }
            }
        });
    }

    /** Reads the room's state from the server again; callback, when given, gets the answer. */
    public void refresh(String roomId, Callback<JsonObject> callback) {
        ApiService.getInstance().getRoom(roomId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject info = response.body();
                if (response.isSuccessful() && info != null) {
                    synchronized (RoomManager.this) {
                        roomInfo.put(roomId, info);
                        // The server's "active" flag decides membership; a missing or null flag
                        // counts as false and removes the room.
                        if (getBoolean(info, "active")) {
                            activeRooms.add(roomId);
                        } else {
                            activeRooms.remove(roomId);
                        }
                    }
                    notifyRoomList();
                }
                // The caller's callback runs after the local state is updated, and also for error
                // replies, so it must check response.isSuccessful itself.
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /** The link to the local user's own room. */
    public String getMyRoomLink() {
        ContactBean me = ContactStore.getInstance().findContact(ContactStore.getInstance().getOwnContactId());
        if (me != null && me.getConferenceRooms() != null) {
            for (ConferenceRoomBean room : me.getConferenceRooms()) {
                // The first own room with a non-empty bridge address wins; rooms without one are
                // skipped.
                if (!TextUtils.isEmpty(room.getBridgeAddress())) {
                    return room.getBridgeAddress();
                }
            }
        }
        return null;
    }

    /** The text inviting others to the local user's own room (it holds the room link). */
    public String getRoomInvitation() {
        String link = getMyRoomLink();
        Context context = IrisUtils.getContext();
        // Null when there is no link or no app context, so callers must handle null rather than an
        // empty text.
        return link == null || context == null ? null : context.getString(R.string.room_invitation_text, link);
    }

    /** The guest link of the local user's own room, as the server last gave it. */
    public synchronized String getGuestJoinLink() {
        // Known only after the own room has been joined or refreshed, because roomInfo is filled
        // nowhere else; until then the result is null.
        String myRoomId = RoomIdResolver.getInstance().getRoomId(ApiService.getInstance().getUserId(),
                ContactStore.getInstance().getOwnContactId());
        JsonObject info = myRoomId == null ? null : roomInfo.get(myRoomId);
        JsonElement link = info == null ? null : info.get("guestLink");
        // A JSON null guestLink is treated like a missing one.
        return link == null || link.isJsonNull() ? null : link.getAsString();
    }

    /** The room's participants ("participants" of the server's answer), as last read. */
    public synchronized List<String> getParticipants(String roomId) {
        // Always a fresh list, empty when the room or its participants array is unknown, so
        // callers may change it freely.
        List<String> names = new ArrayList<>();
        JsonObject info = roomId == null ? null : roomInfo.get(roomId);
        if (info != null && info.has("participants") && info.get("participants").isJsonArray()) {
            for (JsonElement participant : info.getAsJsonArray("participants")) {
                names.add(participant.getAsString());
            }
        }
        return names;
    }

    /** A room invitation arrived: ask whether to join the most recent pending one. */
    public void showMucInvite(Activity activity) {
        final String roomId;
        synchronized (this) {
            // The newest invite is the list's last entry because ids are appended; it is read
            // under the lock and the dialog is shown outside it.
            roomId = pendingInvites.isEmpty() ? null : pendingInvites.get(pendingInvites.size() - 1);
        }
        if (roomId == null) {
            return;
        }
        IrisUtils.showAlertDialog(activity, activity.getString(R.string.room_invite_title),
                String.format(activity.getString(R.string.room_invite_message), roomId),
                activity.getString(R.string.join_room), activity.getString(R.string.cancel),
                (dialog, which) -> {
                    // Only the join button acts; cancelling leaves the invite pending, so
                    // processPendingInvites will join it later without asking.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        joinInvited(activity, roomId);
                    }
                });
    }

    /** The room owner let us in: the room in data ("roomId") is joined. */
    public void showMucAccessRequest(Bundle data) {
        String roomId = data == null ? null : data.getString("roomId");
        if (!TextUtils.isEmpty(roomId)) {
            // Passes no activity; joinInvited reports errors through the app context instead.
            joinInvited(null, roomId);
        }
    }

    public void showMucAccessRejected(Activity activity) {
        Toast.makeText(activity, R.string.room_access_rejected, Toast.LENGTH_LONG).show();
    }

    /**
     * An invitation notification was answered: accepting joins the room (extra "roomId"),
     * rejecting drops it.
     */
    public void handleGroupChatInvite(Context context, Intent intent) {
        String roomId = intent.getStringExtra("roomId");
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        // The accept extra is only tested for presence; any other answer with a room id, even one
        // that was never pending, just removes it.
        if (intent.hasExtra("mucAcceptGcJoinInviteNotification")) {
            synchronized (this) {
                if (!pendingInvites.contains(roomId)) {
                    pendingInvites.add(roomId);
                }
            }
            // Joins every pending room, not only this one, so earlier invites whose join failed
            // are retried too.
            processPendingInvites();
        } else {
            synchronized (this) {
                pendingInvites.remove(roomId);
            }
        }
    }

    /** Joins every accepted invitation not joined yet. */
    public void processPendingInvites() {
        List<String> invites;
        synchronized (this) {
            // Copied under the lock so the loop runs without holding it while joinInvited removes
            // entries.
            invites = new ArrayList<>(pendingInvites);
        }
        for (String roomId : invites) {
            joinInvited(null, roomId);
        }
    }

    /** The app was opened from a room invitation (extra "roomId"): it is kept as pending. */
    public void handleLaunch(Activity activity, Intent intent) {
        String roomId = intent == null ? null : intent.getStringExtra("roomId");
        // Only queued here, and never twice; the join happens later through showMucInvite or
        // processPendingInvites.
        if (!TextUtils.isEmpty(roomId)) {
            synchronized (this) {
                if (!pendingInvites.contains(roomId)) {
                    pendingInvites.add(roomId);
                }
            }
        }
    }

    private void joinInvited(Activity activity, String roomId) {
        // Subscribing starts the join. Success removes the id from pendingInvites; failure only
        // shows a toast and keeps the id, so a later processPendingInvites retries it.
        joinRoom(activity, null, roomId, null).subscribe(info -> {
            synchronized (this) {
                pendingInvites.remove(roomId);
            }
        }, error -> {
            if (IrisUtils.getContext() != null) {
                Toast.makeText(IrisUtils.getContext(), R.string.unable_to_process, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Blocking, so it must run off the main thread, as joinRoom arranges on io. The thrown message
     * carries the HTTP status, for example "Room request failed: 404"; network errors from
     * call.execute propagate as their own IOException.
     */
    private static JsonObject execute(Call<JsonObject> call) throws Exception {
        Response<JsonObject> response = call.execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new java.io.IOException("Room request failed: " + response.code());
        }
        return response.body();
    }

    private static boolean getBoolean(JsonObject info, String key) {
        JsonElement value = info.get(key);
        // Missing and JSON null both read as false.
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private void notifyRoomList() {
        Context context = IrisUtils.getContext();
        if (context == null) {
            return;
        }
        // Every observer receives the same URI, built from a string resource; with a null app
        // context nobody is told.
        Uri uri = Uri.parse(context.getString(R.string.mucroomlistupdate));
        List<ContentObserver> targets;
        synchronized (this) {
            // Copied so observers can register or unregister during dispatch without a
            // ConcurrentModificationException and without the lock being held.
            targets = new ArrayList<>(observers);
        }
        for (ContentObserver observer : targets) {
            observer.dispatchChange(false, uri);
        }
    }
}

// Small stand-in for the maker's calling library type com.belrito.android.common.calls.Call:
// one phone call as the stand-in CallDevice reports it (number, type, state, room, parties).
package com.belrito.android.common.calls;

import com.belrito.android.xsilibrary.model.XsiUser;

import java.util.Vector;

public class Call {
    public static final int STATE_RINGING = 0;
    public static final int STATE_DIALING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_ENDED = 3;

    private final String number;
    private final int callType;
    private final boolean incoming;
    private final long createdAt = System.currentTimeMillis();
    private volatile int state;
    private volatile long connectedAt;
    private String roomId;
    private volatile boolean pulled;
    private volatile String transferredTo;
    private final Vector<XsiUser> remoteContacts = new Vector<>();

    public Call(String number, int callType, boolean incoming) {
        this.number = number;
        this.callType = callType;
        this.incoming = incoming;
        this.state = incoming ? STATE_RINGING : STATE_DIALING;
    }

    public String getNumber() {
        return number;
    }

    /** 1 voice, 2 video; 4097 is a voice call started by a long press. */
    public int getCallType() {
        return callType;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        if (state == STATE_CONNECTED && connectedAt == 0) {
            connectedAt = System.currentTimeMillis();
        }
        this.state = state;
    }

    public boolean isActive() {
        return state != STATE_ENDED;
    }

    /** Time of connection, or 0 while the call is not yet answered. */
    public long getConnectedAt() {
        return connectedAt;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /** The conference room dialled by this call, or null for a call to a person or number. */
    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /** True for a call pulled over from the user's other device. */
    public boolean isPulled() {
        return pulled;
    }

    public void setPulled(boolean pulled) {
        this.pulled = pulled;
    }

    /** The number the call was handed over to, or null. */
    public String getTransferredTo() {
        return transferredTo;
    }

    void setTransferredTo(String number) {
        transferredTo = number;
    }

    /** The other parties; a conference adds to them. */
    public Vector<XsiUser> getRemoteContactInfosList() {
        return remoteContacts;
    }
}

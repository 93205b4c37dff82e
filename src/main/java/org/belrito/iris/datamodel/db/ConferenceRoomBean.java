/*
 * Serializable value filled only by its constructor.
 */
package org.belrito.iris.datamodel.db;

import java.io.Serializable;

/** A conference room of a stored contact. Room type 3 is a dial-in bridge, reached at bridgeAddress. */
public class ConferenceRoomBean implements Serializable {

    private String roomId;
    /**
     * Boxed, so it can be null; unboxing a null room type, for example when comparing it with an
     * int, throws NullPointerException.
     */
    private Integer roomType;
    private String bridgeAddress;

    public ConferenceRoomBean(String roomId, Integer roomType, String bridgeAddress) {
        this.roomId = roomId;
        this.roomType = roomType;
        this.bridgeAddress = bridgeAddress;
    }

    public String getRoomId() {
        return roomId;
    }

    public Integer getRoomType() {
        return roomType;
    }

    public String getBridgeAddress() {
        return bridgeAddress;
    }
}

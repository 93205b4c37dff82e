/*
 * Mutable contact bean that IrisDatabase stores whole as JSON; contactId and address are also its
 * lookup keys there.
 */
package org.belrito.iris.datamodel.db;

import com.belrito.android.xsilibrary.model.XsiUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored contact (plain, Gson-readable bean). address is its chat address, primaryIdentifier
 * the number to use first, profile its XSI directory record (null when unknown).
 */
public class ContactBean implements Serializable {

    private String contactId;
    private String address;
    private String username;
    private String firstName;
    private String lastName;
    private String nickname;
    private String displayName;
    private String primaryIdentifier;
    /**
     * The implicit no-argument constructor lets Gson run these initialisers, so a contact whose
     * JSON lacks the lists still gets empty ones.
     */
    private List<ContactPhone> phoneNumbers = new ArrayList<>();
    private List<ConferenceRoomBean> conferenceRooms = new ArrayList<>();
    private XsiUser profile;
    private boolean favorite;

    public String getContactId() {
        return contactId;
    }

    /**
     * A new id on a contact that was already saved takes effect only when saveContact runs again,
     * and the row keyed by the old id stays.
     */
    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPrimaryIdentifier() {
        return primaryIdentifier;
    }

    /**
     * Returns the live list, so adding to it changes this bean.
     */
    public List<ContactPhone> getPhoneNumbers() {
        return phoneNumbers;
    }

    public List<ConferenceRoomBean> getConferenceRooms() {
        return conferenceRooms;
    }

    public XsiUser getProfile() {
        return profile;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

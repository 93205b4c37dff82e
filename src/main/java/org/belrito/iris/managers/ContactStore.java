/*
 * Looks up stored contacts in IrisApp's database and converts between a stored contact
 * (ContactBean) and a directory record (XsiUser). Every lookup goes through findContact; the
 * fallback and SMS variants first reshape the address. The own user is found by an id taken from
 * SessionManager's profile, and when there is no stored contact a record is built from that
 * profile. Both conversions fill a JsonObject with matching property names and let Gson produce
 * the target type. toContactBean stores the whole record as the contact's profile, which toXsiUser
 * later returns unchanged.
 */
package org.belrito.iris.managers;

import android.text.TextUtils;

import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.model.XsiUser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.ContactBean;
import org.belrito.iris.datamodel.db.ContactPhone;
import org.belrito.iris.datamodel.db.IrisDatabase;
import org.belrito.iris.util.IrisUtils;

import java.io.File;

/**
 * The stored contacts (IrisApp's database) and the conversion between a stored contact and its
 * directory record. Phone types: 0 home, 2 mobile, 8 work.
 */
public class ContactStore {

    /**
     * A single Gson instance serves both conversion directions.
     */
    private static final ContactStore instance = new ContactStore();
    private final Gson gson = new Gson();

    public static ContactStore getInstance() {
        return instance;
    }

    /**
     * Read on every call rather than kept, so a database set up later is still found.
     */
    private IrisDatabase database() {
        return ((IrisApp) IrisUtils.getContext().getApplicationContext()).getDatabase();
    }

    /** By contact id or chat address; null when unknown. */
    public ContactBean findContact(String id) {
        IrisDatabase db = database();
        // A missing database and an empty id both give null instead of a query.
        return db == null || TextUtils.isEmpty(id) ? null : db.findContact(id);
    }

    public ContactBean getContact(String id) {
        return findContact(id);
    }

    /** Tries the address without its "/resource" part, then a bare name in the own domain. */
    public ContactBean findContactFallback(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        // Example: "alice@host/phone" becomes "alice@host"; an id with no "/" is used as it is.
        String bare = id.contains("/") ? id.substring(0, id.indexOf('/')) : id;
        ContactBean contact = findContact(bare);
        String domain = IrisUtils.getDomain();
        if (contact == null && !bare.contains("@") && domain != null) {
            // Example: "alice" with own domain "corp" is retried as "alice@corp". An address that
            // already holds "@" is not retried.
            contact = findContact(bare + "@" + domain);
        }
        return contact;
    }

    /** An SMS address is "<number>@<sms domain>"; the contact is looked up by the number. */
    public ContactBean findContactBySms(String smsAddress) {
        if (TextUtils.isEmpty(smsAddress)) {
            return null;
        }
        int at = smsAddress.indexOf('@');
        // Example: "5551234@sms" looks up "5551234". An "@" at position 0 or no "@" at all leaves
        // the whole string as the key.
        return findContact(at > 0 ? smsAddress.substring(0, at) : smsAddress);
    }

    /** The first phone of the type; null when there is none. */
    public ContactPhone findPhoneByType(ContactBean contact, int type) {
        // The contact and its phone list must not be null; only the first match of the type is
        // returned.
        for (ContactPhone phone : contact.getPhoneNumbers()) {
            if (phone.getType() == type) {
                return phone;
            }
        }
        return null;
    }

    /** <files>/avatars/<id>.png; null for an empty id. */
    public File getAvatarFile(String id) {
        return TextUtils.isEmpty(id) ? null : new File(new File(IrisUtils.getContext().getFilesDir(), "avatars"), id + ".png");
    }

    /** The own user's impId, else its user id. */
    public String getOwnContactId() {
        UserProfileData profile = SessionManager.getInstance().getUserProfile();
        if (profile != null && !TextUtils.isEmpty(profile.getImpId())) {
            return profile.getImpId();
        }
        // The user name is the last fallback when there is no profile or both of its ids are
        // empty.
        return profile != null && !TextUtils.isEmpty(profile.getUserId()) ? profile.getUserId() : SessionManager.getInstance().getUsername();
    }

    /** The own user's record: the stored contact when there is one, else made from the profile. */
    public XsiUser getSelf() {
        String ownId = getOwnContactId();
        // A stored contact for the own id wins over the profile, since it can hold more fields.
        ContactBean stored = findContact(ownId);
        if (stored != null) {
            return toXsiUser(stored);
        }
        // Without a stored contact, the contact id is the own id while the user id is the session
        // user name, so the two can differ.
        XsiUser self = new XsiUser();
        self.setContactId(ownId);
        self.setUserId(SessionManager.getInstance().getUsername());
        UserProfileData profile = SessionManager.getInstance().getUserProfile();
        if (profile != null) {
            self.setFirstName(profile.getFirstName());
            self.setLastName(profile.getLastName());
            self.setEmail(profile.getEmailAddress());
        }
        return self;
    }

    public XsiUser getCurrentUser() {
        return getSelf();
    }

    /** The contact's directory record, or one made from the stored names and phones. */
    public XsiUser toXsiUser(ContactBean contact) {
        // A contact made by toContactBean carries the full record, so converting it back gives the
        // same object.
        if (contact.getProfile() != null) {
            return contact.getProfile();
        }
        JsonObject json = new JsonObject();
        json.addProperty("contactId", contact.getContactId());
        json.addProperty("userId", contact.getAddress());
        json.addProperty("loginName", contact.getUsername());
        json.addProperty("firstName", contact.getFirstName());
        json.addProperty("lastName", contact.getLastName());
        json.addProperty("nickname", contact.getNickname());
        json.addProperty("displayName", contact.getDisplayName());
        // Indexed by phone type: 0 home, 2 mobile, 8 work. Types with a null slot (for example 3)
        // and types past the end (for example 9) are left out, and a later phone of the same type
        // overwrites the earlier one.
        String[] numberFields = {"homeNumber", null, "mobileNumber", null, null, null, null, null, "workNumber"};
        for (ContactPhone phone : contact.getPhoneNumbers()) {
            if (phone.getType() < numberFields.length && numberFields[phone.getType()] != null) {
                json.addProperty(numberFields[phone.getType()], phone.getNumber());
            }
        }
        // Gson fills XsiUser from the properties whose names match its fields.
        return gson.fromJson(json, XsiUser.class);
    }

    /** The stored contact of the user when there is one, else one made from the record. */
    public ContactBean toContactBean(XsiUser user) {
        // Looks up by contact id first, then by user id, so an existing stored contact is returned
        // instead of a new copy.
        ContactBean stored = findContact(user.getContactId());
        if (stored == null) {
            stored = findContact(user.getUserId());
        }
        if (stored != null) {
            return stored;
        }
        JsonObject json = new JsonObject();
        json.addProperty("contactId", user.getContactId());
        json.addProperty("address", user.getUserId());
        json.addProperty("username", user.getLoginName());
        json.addProperty("firstName", user.getFirstName());
        json.addProperty("lastName", user.getLastName());
        json.addProperty("nickname", user.getNickname());
        json.addProperty("displayName", user.getDisplayName());
        // Only set when the record has a primary contact; otherwise the property is absent.
        if (user.hasPrimaryContact()) {
            json.addProperty("primaryIdentifier", user.getPrimaryContact().getNumber());
        }
        JsonArray phones = new JsonArray();
        // These type codes match the slots in toXsiUser's table, so home, mobile and work numbers
        // survive a round trip. Empty numbers are skipped by addPhone.
        addPhone(phones, 0, user.getHomeNumber());
        addPhone(phones, 2, user.getMobileNumber());
        addPhone(phones, 8, user.getWorkNumber());
        json.add("phoneNumbers", phones);
        // The whole record is embedded as the profile, which is what lets toXsiUser return it
        // unchanged.
        json.add("profile", gson.toJsonTree(user));
        return gson.fromJson(json, ContactBean.class);
    }

    private void addPhone(JsonArray phones, int type, String number) {
        if (!TextUtils.isEmpty(number)) {
            phones.add(gson.toJsonTree(new ContactPhone(type, number)));
        }
    }
}

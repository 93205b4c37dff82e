// Small stand-in for the maker's XSI library user record (com.belrito.android.xsilibrary.model.XsiUser):
// a plain, Gson-readable and Serializable bean with the members the app calls.
package com.belrito.android.xsilibrary.model;

import java.io.Serializable;

public class XsiUser implements Serializable {

    /** The contact's preferred (primary) number. */
    public static class PrimaryContact implements Serializable {
        private String number;

        public String getNumber() {
            return number;
        }
    }

    private String userId;
    private String contactId;
    private String loginName;
    private String uri;
    private String firstName;
    private String lastName;
    private String displayName;
    private String nickname;
    private String emailAddress;
    private String workNumber;
    private String extension;
    private String homeNumber;
    private String mobileNumber;
    private String officeNumber;
    private PrimaryContact primaryContact;
    private String confCallId;
    private String confCallPin;
    private String statusText;
    private String fallbackLabel;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getUri() {
        return uri;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmail(String email) {
        this.emailAddress = email;
    }

    /** The directory "number" is the user's work (business) number. */
    public String getWorkNumber() {
        return workNumber;
    }

    public void setNumber(String number) {
        this.workNumber = number;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getHomeNumber() {
        return homeNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getOfficeNumber() {
        return officeNumber;
    }

    public boolean hasPrimaryContact() {
        return primaryContact != null;
    }

    public PrimaryContact getPrimaryContact() {
        return primaryContact;
    }

    public String getConfCallId() {
        return confCallId;
    }

    public void setConfCallId(String confCallId) {
        this.confCallId = confCallId;
    }

    public String getConfCallPin() {
        return confCallPin;
    }

    public void setConfCallPin(String confCallPin) {
        this.confCallPin = confCallPin;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getFallbackLabel() {
        return fallbackLabel;
    }
}

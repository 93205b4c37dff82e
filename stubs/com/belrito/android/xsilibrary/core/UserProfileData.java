// Small stand-in for the maker's XSI library class com.belrito.android.xsilibrary.core.UserProfileData:
// the signed-in user's profile as the XSI server sends it (plain, Gson-readable bean).
package com.belrito.android.xsilibrary.core;

public class UserProfileData {

    private String userId;
    private String impId;
    private String firstName;
    private String lastName;
    private String emailAddress;
    /** Days until the password expires, as the server sends it (a number in text). */
    private String passwordExpiresDays;

    public String getUserId() {
        return userId;
    }

    public String getImpId() {
        return impId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPasswordExpiresDays() {
        return passwordExpiresDays;
    }
}

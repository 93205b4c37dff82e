// Small stand-in for the maker's messaging (UMS) library class com.belrito.android.umslibrary.model.MUCParticipant:
// a participant of a group-chat (MUC) room (plain, Gson-readable bean).
package com.belrito.android.umslibrary.model;

public class MUCParticipant {

    private String nickname;
    private String firstName;
    private String lastName;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /** A member joins under the address of the user (user@domain); a guest joins under a bare name. */
    public boolean isGuest() {
        return nickname != null && !nickname.contains("@");
    }
}

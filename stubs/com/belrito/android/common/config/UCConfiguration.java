// Small stand-in for the maker's common library type com.belrito.android.common.config.UCConfiguration:
// the unified-communications options the call module was configured with.
package com.belrito.android.common.config;

public class UCConfiguration {

    private boolean meetingInviteEnabled;
    private String guestJoinLink;

    /** Room invitations can be sent from the app. */
    public boolean isMeetingInviteEnabled() {
        return meetingInviteEnabled;
    }

    public void setMeetingInviteEnabled(boolean meetingInviteEnabled) {
        this.meetingInviteEnabled = meetingInviteEnabled;
    }

    /** The link guests use to join the user's room; null when there is none. */
    public String getGuestJoinLink() {
        return guestJoinLink;
    }

    public void setGuestJoinLink(String guestJoinLink) {
        this.guestJoinLink = guestJoinLink;
    }
}

// Small stand-in for the maker's call-settings store (com.belrito.android.common.calls.CallSettings):
// one in-memory instance holding the outgoing call option and the user's own phone number.
package com.belrito.android.common.calls;

public class CallSettings {

    private static final CallSettings INSTANCE = new CallSettings();

    /** -1 until an option is chosen. */
    private int outgoingCallOption = -1;
    private String ownPhoneNumber;

    public static CallSettings getInstance() {
        return INSTANCE;
    }

    public int getOutgoingCallOption() {
        return outgoingCallOption;
    }

    public void setOutgoingCallOption(int outgoingCallOption) {
        this.outgoingCallOption = outgoingCallOption;
    }

    public String getOwnPhoneNumber() {
        return ownPhoneNumber;
    }

    public void setOwnPhoneNumber(String ownPhoneNumber) {
        this.ownPhoneNumber = ownPhoneNumber;
    }
}

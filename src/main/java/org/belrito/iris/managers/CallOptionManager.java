/*
 * Reads and writes the outgoing call option held in CallSettings, handing it to callers as a
 * CallOption pair of setting id and value. getDefaultCallOption chooses between two option values
 * depending on whether VoiceSettings reports direct calling support. disableCallOption uses that
 * default to move the stored option off a value that may no longer be used. Only setting 207 is
 * ever written.
 */
package org.belrito.iris.managers;

import com.belrito.android.common.calls.CallSettings;

import org.belrito.iris.voice.VoiceSettings;

/**
 * The outgoing call option (setting 207): 0 call through, 1 call back, 2 this phone, 3 VoIP.
 * The value itself lives in CallSettings.
 */
public class CallOptionManager {
    public static final int OUTGOING_CALL_OPTION = 207;

    /** One setting's option value. */
    public static class CallOption {
        private final int settingId;
        private final int value;

        public CallOption(int settingId, int value) {
            this.settingId = settingId;
            this.value = value;
        }

        public int getSettingId() {
            return settingId;
        }

        public int getValue() {
            return value;
        }
    }

    private static final CallOptionManager INSTANCE = new CallOptionManager();

    public static CallOptionManager getInstance() {
        return INSTANCE;
    }

    /** Calls go over the phone's own line when it has one, else over VoIP. */
    public int getDefaultCallOption() {
        return VoiceSettings.getInstance().isDirectCallingSupported() ? 2 : 3;
    }

    public CallOption getCallOption(int settingId) {
        // The value always comes from the outgoing option, whatever settingId is passed; the id is
        // only carried along in the result.
        return new CallOption(settingId, CallSettings.getInstance().getOutgoingCallOption());
    }

    public void setCallOption(CallOption option) {
        // Options for any other setting id are ignored without notice.
        if (option.getSettingId() == OUTGOING_CALL_OPTION) {
            CallSettings.getInstance().setOutgoingCallOption(option.getValue());
        }
    }

    /** The option may no longer be used: if it is the current one, the default (or none, -1) takes over. */
    public void disableCallOption(int value) {
        if (CallSettings.getInstance().getOutgoingCallOption() == value) {
            // Example: stored 3 is disabled. With direct calling the default is 2, so 2 is stored.
            // Without direct calling the default is 3, the disabled value itself, so -1 is stored.
            CallSettings.getInstance().setOutgoingCallOption(getDefaultCallOption() == value ? -1 : getDefaultCallOption());
        }
    }
}

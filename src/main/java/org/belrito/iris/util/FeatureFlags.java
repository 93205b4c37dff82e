/*
 * Reads the build's feature switches from boolean resources on every call, so nothing is cached
 * and each result follows the current resources. Static and instance methods share one helper; the
 * instance holds no state. getClientLabel joins a device-type string with the video flag.
 */
package org.belrito.iris.util;

import android.content.res.Resources;

import com.verizon.business.digital.mobile.connect.R;

/** The features this build of the client has (bool resources feature_*), and its client label. */
public class FeatureFlags {

    private static final FeatureFlags instance = new FeatureFlags();

    public static FeatureFlags getInstance() {
        return instance;
    }

    private static boolean flag(int boolRes) {
        // Needs IrisUtils.getContext to return a context before any flag is read.
        return IrisUtils.getContext().getResources().getBoolean(boolRes);
    }

    /** The main screen watches the device contacts for changes. */
    public static boolean isContactObserverEnabled() {
        return flag(R.bool.feature_contact_observer);
    }

    public boolean isPresenceFeature() {
        return flag(R.bool.feature_presence);
    }

    public boolean isBasicCallHistoryFeature() {
        return flag(R.bool.feature_basic_call_history);
    }

    public boolean isEnhancedCallHistoryFeature() {
        return flag(R.bool.feature_enhanced_call_history);
    }

    public boolean isVoicemailFeature() {
        return flag(R.bool.feature_voicemail);
    }

    /** Favorites and groups. */
    public boolean isSocialEnabled() {
        return flag(R.bool.feature_social);
    }

    /** Chat messages can be sent. */
    public boolean isWebexEnabled() {
        return flag(R.bool.feature_webex);
    }

    /**
     * The name this client reports: the tablet or mobile label, with " - video" or " - audio"
     * (whether this build makes video calls) when withCallType is set.
     */
    public String getClientLabel(boolean isTablet, boolean withCallType) {
        Resources res = IrisUtils.getContext().getResources();
        String label = res.getString(isTablet ? R.string.client_label_tablet : R.string.client_label_mobile);
        if (withCallType) {
            // For example, a tablet with withCallType set and video on gives the tablet label
            // followed by " - video". Without withCallType the bare label is returned.
            label += flag(R.bool.feature_video) ? " - video" : " - audio";
        }
        return label;
    }
}

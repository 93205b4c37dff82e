// Small stand-in for the maker's messaging (UMS) library class com.belrito.android.umslibrary.model.DeploymentModel:
// the deployment part of the server configuration (plain, Gson-readable bean).
package com.belrito.android.umslibrary.model;

import java.util.Map;

public class DeploymentModel {

    /** Where the app lands after sign-in. */
    public enum TargetType {
        MESSAGING, WEB_VIEW, RECENT_CALLS, DIAL_PAD
    }

    /** Where the deployment lands its users; null leaves the app's choice. */
    private TargetType landingPage;
    private LinkBean.Link landingPageLink;
    /** Component name (for example "presence") to whether the deployment has it. */
    private Map<String, Boolean> components;

    public TargetType getLandingPage() {
        return landingPage;
    }

    public LinkBean.Link getLandingPageLink() {
        return landingPageLink;
    }

    /** A component the deployment does not list gives defaultValue. */
    public boolean isComponentPresent(String name, boolean defaultValue) {
        Boolean present = components != null ? components.get(name) : null;
        return present != null ? present : defaultValue;
    }
}

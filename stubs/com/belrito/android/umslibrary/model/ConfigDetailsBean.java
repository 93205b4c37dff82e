// Small stand-in for the maker's messaging (UMS) library class com.belrito.android.umslibrary.model.ConfigDetailsBean:
// the client configuration the server sends (plain, Gson-readable bean; absent flags are false).
package com.belrito.android.umslibrary.model;

public class ConfigDetailsBean {

    private DeploymentModel deploymentModel;
    private LinkBean linkBean;
    private String deploymentType;
    private String xsiDeploymentType;
    private String smsDomain;
    private String sipUsername;
    private String broadWorksAnywherePortalPhoneNumber;
    private String conferencePause;
    private String messageGateway;
    private int minSize;
    private Integer passwordExpiryWarnBeforeDays;
    private boolean scfPresenceEnabled;
    private boolean updatePasswordEnabled;
    private boolean personalAssistantEnabled;
    private boolean basicCallHistoryEnabled;
    private boolean enhancedCallHistoryEnabled;
    private boolean autoConfigureAnywhereEnabled;
    private boolean dualPersonaEnabled;
    private boolean xsiWidgetEnabled;
    private boolean alertMeFirstEnabled;
    private boolean oneTimeVoipEnabled;
    private boolean guestClientEnabled;
    private boolean dialpadDisplayEnabled;
    private boolean onlyVoIPCallingModeSupported;
    private boolean callVoipEnabled;
    private boolean phoneNumberEnabled;
    private boolean callPullEnabled;
    private boolean previewUrlSchemeNumberToDialInDialPad;
    private boolean contactSortOrderEnabled;
    private String contactSortOrderDefaultValue;
    private boolean contactDisplayNameOrderEnabled;
    private String contactDisplayNameOrderDefaultValue;
    private boolean contactShortNamesEnabled;
    private String contactShortNamesDefaultValue;

    public DeploymentModel getDeploymentModel() {
        return deploymentModel;
    }

    public LinkBean getLinkBean() {
        return linkBean;
    }

    public String getDeploymentType() {
        return deploymentType;
    }

    public String getXsiDeploymentType() {
        return xsiDeploymentType;
    }

    public String getSmsDomain() {
        return smsDomain;
    }

    public String getSipUsername() {
        return sipUsername;
    }

    public String getBroadWorksAnywherePortalPhoneNumber() {
        return broadWorksAnywherePortalPhoneNumber;
    }

    public String getConferencePause() {
        return conferencePause;
    }

    /** The message gateway parameter is valid when the server has set it. */
    public boolean validateMessageGatewayParam() {
        return messageGateway != null && !messageGateway.trim().isEmpty();
    }

    public int getMinSize() {
        return minSize;
    }

    public int getPasswordExpiryWarnBeforeDays(int defaultValue) {
        return passwordExpiryWarnBeforeDays != null ? passwordExpiryWarnBeforeDays : defaultValue;
    }

    public boolean isScfPresenceEnabled() {
        return scfPresenceEnabled;
    }

    public boolean isUpdatePasswordEnabled() {
        return updatePasswordEnabled;
    }

    public boolean isPersonalAssistantEnabled() {
        return personalAssistantEnabled;
    }

    public boolean isBasicCallHistoryEnabled() {
        return basicCallHistoryEnabled;
    }

    public boolean isEnhancedCallHistoryEnabled() {
        return enhancedCallHistoryEnabled;
    }

    public boolean isAutoConfigureAnywhereEnabled() {
        return autoConfigureAnywhereEnabled;
    }

    public boolean isDualPersonaEnabled() {
        return dualPersonaEnabled;
    }

    public boolean isXSIWidgetEnabled() {
        return xsiWidgetEnabled;
    }

    public boolean isAlertMeFirstEnabled() {
        return alertMeFirstEnabled;
    }

    public boolean isOneTimeVoipEnabled() {
        return oneTimeVoipEnabled;
    }

    public boolean isGuestClientEnabled() {
        return guestClientEnabled;
    }

    public boolean isDialpadDisplayEnabled() {
        return dialpadDisplayEnabled;
    }

    public boolean isOnlyVoIPCallingModeSupported() {
        return onlyVoIPCallingModeSupported;
    }

    public boolean isCallVoipEnabled() {
        return callVoipEnabled;
    }

    public boolean isPhoneNumberEnabled() {
        return phoneNumberEnabled;
    }

    public boolean isCallPullEnabled() {
        return callPullEnabled;
    }

    public boolean getPreviewUrlSchemeNumberToDialInDialPad() {
        return previewUrlSchemeNumberToDialInDialPad;
    }

    public boolean getContactSortOrderEnabled() {
        return contactSortOrderEnabled;
    }

    public String getContactSortOrderDefaultValue() {
        return contactSortOrderDefaultValue;
    }

    public boolean getContactDisplayNameOrderEnabled() {
        return contactDisplayNameOrderEnabled;
    }

    public String getContactDisplayNameOrderDefaultValue() {
        return contactDisplayNameOrderDefaultValue;
    }

    public boolean getContactShortNamesEnabled() {
        return contactShortNamesEnabled;
    }

    public String getContactShortNamesDefaultValue() {
        return contactShortNamesDefaultValue;
    }
}

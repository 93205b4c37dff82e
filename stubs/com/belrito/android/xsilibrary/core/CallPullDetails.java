// Small stand-in for the maker's XSI library class com.belrito.android.xsilibrary.core.CallPullDetails:
// the call-pull details of the user, holding the endpoint whose call can be pulled.
package com.belrito.android.xsilibrary.core;

public class CallPullDetails {

    private CallPullEndpoint endpoint;

    public CallPullDetails(CallPullEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    public CallPullEndpoint getEndpoint() {
        return endpoint;
    }
}

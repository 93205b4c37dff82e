// Small stand-in for the maker's XSI library class com.belrito.android.xsilibrary.core.CallPullEndpoint:
// the endpoint (number to dial) of a call that can be pulled to this device.
package com.belrito.android.xsilibrary.core;

public class CallPullEndpoint {

    private String number;

    public CallPullEndpoint(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}

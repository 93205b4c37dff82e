// Small stand-in for the maker's messaging (UMS) library class com.belrito.android.umslibrary.response.PresenceInfoResponse:
// the server's answer to a presence-info request (Gson-readable): the presences by user.
package com.belrito.android.umslibrary.response;

import com.belrito.android.umslibrary.model.PresenceBean;

import java.util.Map;

public class PresenceInfoResponse {

    private Map<String, PresenceBean> presence;

    public Map<String, PresenceBean> getPresence() {
        return presence;
    }
}

// Small stand-in for the maker's messaging (UMS) library class com.belrito.android.umslibrary.response.MessageResponse:
// the server's answer to a get-messages request (Gson-readable); it carries the new messages.
package com.belrito.android.umslibrary.response;

import org.belrito.iris.datamodel.db.MessageBean;

import java.util.List;

public class MessageResponse {

    /** The messages that arrived since the requested time. */
    private List<MessageBean> messages;

    public List<MessageBean> getMessages() {
        return messages;
    }
}

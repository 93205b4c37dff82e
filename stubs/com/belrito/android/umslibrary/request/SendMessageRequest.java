// Small stand-in for the maker's messaging (UMS) library class com.belrito.android.umslibrary.request.SendMessageRequest:
// the body of a send-message request (Gson-writable); it carries the app's message bean.
package com.belrito.android.umslibrary.request;

import org.belrito.iris.datamodel.db.MessageBean;

public class SendMessageRequest {

    private MessageBean message;

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public MessageBean getMessage() {
        return message;
    }
}

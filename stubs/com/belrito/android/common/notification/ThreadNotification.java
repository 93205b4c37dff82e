// Small stand-in for the maker's common library type com.belrito.android.common.notification.ThreadNotification:
// a pushed notice of a new message in a chat thread.
package com.belrito.android.common.notification;

public class ThreadNotification {

    private final String threadId;
    private final String from;
    private final String body;
    private final long timestamp;
    private final String chatMode;

    /** chatMode is the thread's chat type ("chat" or "groupchat"); timestamp in epoch millis. */
    public ThreadNotification(String threadId, String from, String body, long timestamp, String chatMode) {
        this.threadId = threadId;
        this.from = from;
        this.body = body;
        this.timestamp = timestamp;
        this.chatMode = chatMode;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getFrom() {
        return from;
    }

    public String getBody() {
        return body;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getChatMode() {
        return chatMode;
    }
}

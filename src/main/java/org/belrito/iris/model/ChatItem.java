package org.belrito.iris.model;

/** An item of the conversation list (a message or a date/info row). */
public interface ChatItem {
}

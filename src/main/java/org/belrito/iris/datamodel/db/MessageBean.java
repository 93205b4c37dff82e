/*
 * Carries one chat message as a flat set of fields that are filled through setters or by Gson and
 * read back through getters. The copy constructor gives an independent bean, so one copy can be
 * edited without touching the other.
 */
package org.belrito.iris.datamodel.db;

import com.belrito.android.umslibrary.model.JID;

import org.belrito.iris.model.ChatItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat message (plain, Gson-readable bean). windowId keys its conversation; type is "chat",
 * "groupchat", "groupalias", "groupalert", "groupbroadcast", "SMS" ...; isSender is null when
 * unknown. memberList holds the members of a group alias/alert/broadcast conversation, members the
 * addresses an outgoing message goes to.
 */
public class MessageBean implements ChatItem, Serializable {

    private String msgId;
    private String windowId;
    private String domain;
    private String type;
    private String customType;
    private String from;
    private String to;
    private String contactId;
    private String participant;
    private String guestFirst;
    private String guestLast;
    private String body;
    private String lang;
    /**
     * Creation time as a raw long; zero until set.
     */
    private long createdTs;
    /**
     * Boxed so that "unknown" can be told apart from sent and received; only the constructors can
     * leave it null.
     */
    private Boolean isSender;
    private List<MemberBean> memberList;
    private List<JID> members;
    /** Set when sending the message failed (the chat offers a resend). */
    private boolean failed;

    public MessageBean() {
    }

    /**
     * Copies every field. The two lists are rebuilt as new ArrayLists, so adding or removing
     * members on the copy leaves the original's lists unchanged. The MemberBean and JID elements
     * themselves are still shared between the two beans.
     */
    public MessageBean(MessageBean other) {
        msgId = other.msgId;
        windowId = other.windowId;
        domain = other.domain;
        type = other.type;
        customType = other.customType;
        from = other.from;
        to = other.to;
        contactId = other.contactId;
        participant = other.participant;
        guestFirst = other.guestFirst;
        guestLast = other.guestLast;
        body = other.body;
        lang = other.lang;
        createdTs = other.createdTs;
        isSender = other.isSender;
        // A null list stays null rather than becoming an empty list, so callers can still tell "no
        // list" from "no members".
        memberList = other.memberList != null ? new ArrayList<>(other.memberList) : null;
        members = other.members != null ? new ArrayList<>(other.members) : null;
        failed = other.failed;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getWindowId() {
        return windowId;
    }

    public void setWindowId(String windowId) {
        this.windowId = windowId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCustomType() {
        return customType;
    }

    public void setCustomType(String customType) {
        this.customType = customType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getParticipant() {
        return participant;
    }

    public String getGuestFirst() {
        return guestFirst;
    }

    public String getGuestLast() {
        return guestLast;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public long getCreatedTs() {
        return createdTs;
    }

    public void setCreatedTs(long createdTs) {
        this.createdTs = createdTs;
    }

    /**
     * May return null. Unboxing it straight into a boolean, as in if (bean.isSender()), throws a
     * NullPointerException when the direction is unknown.
     */
    public Boolean isSender() {
        return isSender;
    }

    /**
     * Takes a primitive, so once set the value can never go back to null through this setter.
     */
    public void setIsSender(boolean isSender) {
        this.isSender = isSender;
    }

    public List<MemberBean> getMemberList() {
        return memberList;
    }

    public List<JID> getMembers() {
        return members;
    }

    /**
     * Stores the given list itself, not a copy; later changes the caller makes to that list show
     * up in this bean.
     */
    public void setMembers(List<JID> members) {
        this.members = members;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}

// Stand-in for the Tencent cloud IM SDK: a message made of elements, with an id given when it is
// made. A message built by the app is its own (isSelf() true); TIMConversation.sendMessage stamps
// the sender and gives the peer a copy with isSelf() false and the same id.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong LAST_ID = new AtomicLong();

    private String msgId = String.valueOf(LAST_ID.incrementAndGet());
    private final List<TIMElem> elements = new ArrayList<TIMElem>();
    private String sender;
    private boolean self = true;
    private TIMMessageOfflinePushSettings offlinePushSettings;
    private TIMConversation conversation;

    /** Adds an element; 0 means it was added. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return TIMManager.ERR_INVALID_PARAM;
        }
        elements.add(elem);
        return 0;
    }

    /** The element at index i, or null when there is none. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    /** The message's id, the same in the sender's history and in the peer's copy. */
    public String getMsgId() {
        return msgId;
    }

    public boolean isSelf() {
        return self;
    }

    /** Profile of the sender, or null before the message is sent. */
    public TIMUserProfile getSenderProfile() {
        return sender == null ? null : new TIMUserProfile(sender);
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        this.offlinePushSettings = settings;
    }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        return offlinePushSettings;
    }

    /** The conversation that holds this message, or null before it is sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    boolean hasElements() {
        return !elements.isEmpty();
    }

    void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    void stampSender(String sender) {
        this.sender = sender;
        this.self = true;
    }

    /** The copy the receiver gets: same elements and settings, not the receiver's own. */
    TIMMessage receivedCopy() {
        TIMMessage copy = new TIMMessage();
        copy.msgId = msgId;
        copy.elements.addAll(elements);
        copy.sender = sender;
        copy.self = false;
        copy.offlinePushSettings = offlinePushSettings;
        return copy;
    }
}

// Stand-in for the Tencent cloud IM SDK: one user's conversation with a peer (user or group).
// Messages are kept in memory; getMessages() lets a test read what the owner sent/received.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final String owner;
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<TIMMessage>();

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Sends as the signed-in user; see TIMManager for the delivery rules. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        // Delivery here is synchronous and in memory, so the callback runs before sendMessage
        // returns; in the real SDK the message goes through the IM service and the callback comes
        // later.
        TIMManager.getInstance().send(type, peer, msg, callback);
    }

    /**
     * Up to count messages older than last (all when last is null), newest first, as the real
     * SDK answers a history request.
     */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callback) {
        List<TIMMessage> older = new ArrayList<TIMMessage>();
        synchronized (this) {
            int end = last == null ? messages.size() : messages.indexOf(last);
            for (int i = end - 1; i >= 0 && older.size() < count; i--) {
                older.add(messages.get(i));
            }
        }
        if (callback != null) {
            callback.onSuccess(older);
        }
    }

    /** Test hook: the messages of this conversation, oldest first (a copy of the list). */
    public synchronized List<TIMMessage> getMessages() {
        return new ArrayList<TIMMessage>(messages);
    }

    String getOwner() {
        return owner;
    }

    synchronized void add(TIMMessage msg) {
        msg.setConversation(this);
        messages.add(msg);
    }
}

// Stand-in for the Tencent cloud IM SDK: in-process IM service. It keeps the signed-in
// identifier, conversations per (owner, type, peer), the push token and the user-status
// listener; messages are delivered at once, in memory, with no network.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    /** Error codes of this stand-in (6208, which the app reads as "signed in elsewhere", only through failNextLogin). */
    public static final int ERR_INVALID_PARAM = 1;
    public static final int ERR_NOT_LOGGED_IN = 2;
    public static final int ERR_IO = 3;

    private static final TIMManager INSTANCE = new TIMManager();

    private final Map<String, TIMConversation> conversations = new HashMap<String, TIMConversation>();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private Context context;
    private int logLevel;
    private boolean initialized;
    private String loginUser;
    private TIMOfflinePushToken offlinePushToken;
    private TIMUserStatusListener userStatusListener;
    private int nextLoginError;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, int logLevel) {
        this.context = context;
        this.logLevel = logLevel;
        this.initialized = true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Signs identifier in; fails with ERR_INVALID_PARAM when identifier or signature is empty. The
     * answer comes later on the main thread, as the service's answer would.
     */
    public void login(String identifier, String userSig, final TIMCallBack callback) {
        final int refused;
        synchronized (this) {
            refused = nextLoginError;
            nextLoginError = 0;
        }
        final boolean valid = refused == 0 && identifier != null && !identifier.isEmpty() && userSig != null && !userSig.isEmpty();
        if (valid) {
            synchronized (this) {
                loginUser = identifier;
            }
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (valid) {
                        callback.onSuccess();
                    } else {
                        callback.onError(refused != 0 ? refused : ERR_INVALID_PARAM, refused != 0
                                ? "login refused" : "identifier and user signature are required");
                    }
                }
            });
        }
    }

    /** Signs the current user out; fails with ERR_NOT_LOGGED_IN when nobody is signed in. */
    public void logout(TIMCallBack callback) {
        String was;
        synchronized (this) {
            was = loginUser;
            loginUser = null;
        }
        if (callback != null) {
            if (was == null) {
                callback.onError(ERR_NOT_LOGGED_IN, "not signed in");
            } else {
                callback.onSuccess();
            }
        }
    }

    /** The signed-in identifier, or null. */
    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized void setOfflinePushToken(TIMOfflinePushToken token) {
        this.offlinePushToken = token;
    }

    public synchronized TIMOfflinePushToken getOfflinePushToken() {
        return offlinePushToken;
    }

    public synchronized void setUserStatusListener(TIMUserStatusListener listener) {
        this.userStatusListener = listener;
    }

    public synchronized TIMUserStatusListener getUserStatusListener() {
        return userStatusListener;
    }

    /** Test hook: signs the user out as if signed in elsewhere and tells the status listener. */
    public void forceOffline() {
        TIMUserStatusListener listener;
        synchronized (this) {
            loginUser = null;
            listener = userStatusListener;
        }
        if (listener != null) {
            listener.onForceOffline();
        }
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** The signed-in user's conversation with peer. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return getConversationOf(getLoginUser(), type, peer);
    }

    /** Test hook: owner's conversation with peer (e.g. what a peer received from the user). */
    public synchronized TIMConversation getConversationOf(String owner, TIMConversationType type, String peer) {
        String key = owner + "\u0000" + type + "\u0000" + peer;
        TIMConversation c = conversations.get(key);
        if (c == null) {
            c = new TIMConversation(owner, type, peer);
            if (owner != null) {
                conversations.put(key, c);
            }
        }
        return c;
    }

    /** Deletes the signed-in user's conversation with peer; false when there was none. */
    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        return conversations.remove(getLoginUser() + "\u0000" + type + "\u0000" + peer) != null;
    }

    /** Test hook: the next login fails with this code (the service sends 6208 when signed in elsewhere). */
    public synchronized void failNextLogin(int code) {
        nextLoginError = code;
    }

    /** Test hook: forgets sign-in, conversations, push token, status listener and friend lists. */
    public void reset() {
        synchronized (this) {
            conversations.clear();
            context = null;
            logLevel = 0;
            initialized = false;
            loginUser = null;
            offlinePushToken = null;
            userStatusListener = null;
            nextLoginError = 0;
        }
        TIMFriendshipManager.getInstance().reset();
    }

    /**
     * Stamps the signed-in user as sender, stores msg in the sender's conversation with peer and,
     * for C2C, a received copy in the peer's conversation with the sender; then answers
     * onSuccess(msg) and hands the peer's copy to the message listeners.
     */
    void send(TIMConversationType type, String peer, TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        String sender = getLoginUser();
        if (sender == null) {
            if (callback != null) {
                callback.onError(ERR_NOT_LOGGED_IN, "not signed in");
            }
            return;
        }
        if (msg == null || !msg.hasElements() || peer == null || peer.isEmpty()) {
            if (callback != null) {
                callback.onError(ERR_INVALID_PARAM, "message without elements or peer");
            }
            return;
        }
        msg.stampSender(sender);
        getConversationOf(sender, type, peer).add(msg);
        TIMMessage received = null;
        if (type == TIMConversationType.C2C) {
            received = msg.receivedCopy();
            getConversationOf(peer, type, sender).add(received);
        }
        if (callback != null) {
            callback.onSuccess(msg);
        }
        if (received != null) {
            List<TIMMessage> delivered = Collections.unmodifiableList(new ArrayList<TIMMessage>(Collections.singletonList(received)));
            for (TIMMessageListener l : messageListeners) {
                l.onNewMessages(delivered);
            }
        }
    }
}

// Stand-in for the Tencent cloud IM sign-in (TLS) library: remembers, in memory, the user
// signatures given at sign-in and the last identifier signed in.
package com.tencent.qcloud.tlslibrary.service;

import java.util.HashMap;
import java.util.Map;

public class TLSService {
    private static final TLSService INSTANCE = new TLSService();

    private final Map<String, String> userSigs = new HashMap<String, String>();
    private String lastUserIdentifier;

    public static TLSService getInstance() {
        return INSTANCE;
    }

    /** Records a sign-in: identifier becomes the last user and userSig its signature. */
    public synchronized void storeUserSig(String identifier, String userSig) {
        if (identifier == null || userSig == null || userSig.isEmpty()) {
            return;
        }
        userSigs.put(identifier, userSig);
        lastUserIdentifier = identifier;
    }

    public synchronized String getLastUserIdentifier() {
        return lastUserIdentifier;
    }

    public synchronized String getUserSig(String identifier) {
        return identifier == null ? null : userSigs.get(identifier);
    }

    /** True when no signature is stored for identifier. */
    public synchronized boolean needLogin(String identifier) {
        return getUserSig(identifier) == null;
    }

    /** Test hook: forgets every stored signature. */
    public synchronized void reset() {
        userSigs.clear();
        lastUserIdentifier = null;
    }
}

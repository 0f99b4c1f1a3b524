// Stand-in for the Tencent cloud IM SDK: told when the signed-in user is pushed offline.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}

/*
 * Process-wide holder of the IM identity. getInstance creates one shared instance on first call,
 * under the class lock. Callers set id and userSig before reading them, and both stay null until
 * set.
 */
package com.tencent.qcloud.timchat.model;

/**
 * The IM identity of the signed-in user: the identifier (the user id as text) and its signature,
 * set at sign-in and read for the IM login.
 */
public class UserInfo {

    private static UserInfo instance;

    private String id;
    private String userSig;

    public static synchronized UserInfo getInstance() {
        if (instance == null) {
            instance = new UserInfo();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }
}

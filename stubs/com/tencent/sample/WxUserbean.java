// Stand-in, in this project, for the QQ/WeChat sample helpers (com.tencent.sample): a WeChat user.
package com.tencent.sample;

import java.io.Serializable;

public class WxUserbean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private String openid;
    private String nickname;

    public WxUserbean() {
    }

    public WxUserbean(String code, String openid, String nickname) {
        this.code = code;
        this.openid = openid;
        this.nickname = nickname;
    }

    /** The sign-in code this user was obtained for. */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        return "WxUserbean{code=" + code + ", openid=" + openid + ", nickname=" + nickname + "}";
    }
}

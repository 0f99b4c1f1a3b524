// Stand-in for the Tencent cloud IM SDK: a group member named in a group notice.
package com.tencent;

public class TIMGroupMemberInfo {
    private final String user;

    public TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }
}

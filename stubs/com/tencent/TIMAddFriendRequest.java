// Stand-in for the Tencent cloud IM SDK: names a user in a friend add/remove call.
package com.tencent;

public class TIMAddFriendRequest {
    private String identifier;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}

// Stand-in for the Tencent cloud IM SDK: a user's profile.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMUserProfile {
    private final String identifier;
    private final String nickName;
    private final String remark;
    private final List<String> friendGroups;

    public TIMUserProfile(String identifier) {
        this(identifier, "", "", null);
    }

    public TIMUserProfile(String identifier, String nickName, String remark, List<String> friendGroups) {
        this.identifier = identifier;
        this.nickName = nickName == null ? "" : nickName;
        this.remark = remark == null ? "" : remark;
        this.friendGroups = friendGroups == null ? new ArrayList<String>() : new ArrayList<String>(friendGroups);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRemark() {
        return remark;
    }

    public List<String> getFriendGroups() {
        return friendGroups;
    }
}

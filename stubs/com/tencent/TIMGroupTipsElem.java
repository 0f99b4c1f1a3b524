// Stand-in for the Tencent cloud IM SDK: message element describing a group change.
package com.tencent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String opUser;
    private final List<String> userList;
    private final Map<String, TIMGroupMemberInfo> changedGroupMemberInfo;

    public TIMGroupTipsElem(TIMGroupTipsType tipsType, String opUser, List<String> userList,
                            Map<String, TIMGroupMemberInfo> changedGroupMemberInfo) {
        this.tipsType = tipsType;
        this.opUser = opUser;
        this.userList = userList == null ? new ArrayList<String>() : new ArrayList<String>(userList);
        this.changedGroupMemberInfo = changedGroupMemberInfo == null
                ? new LinkedHashMap<String, TIMGroupMemberInfo>()
                : new LinkedHashMap<String, TIMGroupMemberInfo>(changedGroupMemberInfo);
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    public List<String> getUserList() {
        return userList;
    }

    public Map<String, TIMGroupMemberInfo> getChangedGroupMemberInfo() {
        return changedGroupMemberInfo;
    }
}

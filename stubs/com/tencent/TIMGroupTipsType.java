// Stand-in for the Tencent cloud IM SDK: kind of group notice.
package com.tencent;

public enum TIMGroupTipsType {
    Join,
    Quit,
    Kick,
    SetAdmin,
    CancelAdmin,
    ModifyGroupInfo,
    ModifyMemberInfo
}

// Stand-in for the Tencent cloud IM SDK: outcome of a friend-list change for one identifier.
package com.tencent;

public enum TIMFriendStatus {
    TIM_FRIEND_STATUS_SUCC,
    TIM_FRIEND_STATUS_ALREADY_FRIEND,
    TIM_FRIEND_STATUS_NOT_FRIEND,
    TIM_FRIEND_STATUS_UNKNOWN
}

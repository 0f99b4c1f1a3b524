// Stand-in for the Tencent cloud IM SDK: whether a friend is removed on one side or both.
package com.tencent;

public enum TIMDelFriendType {
    TIM_FRIEND_DEL_SINGLE,
    TIM_FRIEND_DEL_BOTH
}

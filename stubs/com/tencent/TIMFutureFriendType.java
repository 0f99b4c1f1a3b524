// Stand-in for the Tencent cloud IM SDK: kind of pending friend request.
package com.tencent;

public enum TIMFutureFriendType {
    /** A request someone else sent to the user. */
    TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE,
    /** A request the user sent. */
    TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE
}

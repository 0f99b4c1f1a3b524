// Stand-in for the Tencent cloud IM demo presentation library: view told of friend-list changes.
package com.tencent.qcloud.presentation.viewfeatures;

import com.tencent.TIMFriendStatus;

public interface FriendshipManageView {
    void onAddFriend(TIMFriendStatus status);

    void onDelFriend(TIMFriendStatus status);

    void onChangeGroup(TIMFriendStatus status, String groupName);
}

// Stand-in for the Tencent cloud IM demo presentation library: observable singleton for
// friend-list changes. Nothing is loaded in-process, so init() has nothing to fetch.
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

public class FriendshipEvent extends Observable {
    private static final FriendshipEvent INSTANCE = new FriendshipEvent();

    private FriendshipEvent() {
    }

    public static FriendshipEvent getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}

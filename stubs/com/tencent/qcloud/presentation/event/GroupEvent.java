// Stand-in for the Tencent cloud IM demo presentation library: observable singleton for
// group changes. Nothing is loaded in-process, so init() has nothing to fetch.
package com.tencent.qcloud.presentation.event;

import java.util.Observable;

public class GroupEvent extends Observable {
    private static final GroupEvent INSTANCE = new GroupEvent();

    private GroupEvent() {
    }

    public static GroupEvent getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}

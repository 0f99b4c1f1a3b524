// Stand-in, in this project, for the Huawei push SDK (com.huawei.android.pushagent): push event kinds.
package com.huawei.android.pushagent;

public final class PushReceiver {
    private PushReceiver() {
    }

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN,
        PLUGINRSP
    }
}

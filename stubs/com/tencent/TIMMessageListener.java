// Stand-in for the Tencent cloud IM SDK: told about messages delivered in-process
// (registered with TIMManager.addMessageListener).
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    /**
     * Nothing is returned here, whereas in the Tencent IM SDK this method returns a boolean, and
     * true stops later listeners from getting the messages.
     */
    void onNewMessages(List<TIMMessage> messages);
}

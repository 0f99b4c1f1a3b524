// Stand-in for the Tencent cloud IM demo presentation library: observable singleton told of new
// messages. It listens to TIMManager, so each in-process delivery reaches its observers with the
// received TIMMessage as the argument; onNewMessage(null) just asks observers to refresh.
package com.tencent.qcloud.presentation.event;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

public class MessageEvent extends Observable implements TIMMessageListener {
    private static MessageEvent instance;

    private MessageEvent() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
        }
        return instance;
    }

    @Override
    public void onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage m : messages) {
            onNewMessage(m);
        }
    }

    public void onNewMessage(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }
}

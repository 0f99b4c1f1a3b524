// Stand-in, in this project, for the Xiaomi push SDK (com.xiaomi.mipush.sdk): the app's push
// receiver base. MiPushClient hands each message to it as an intent (ACTION) whose extras say
// which callback to call; onReceive does the dispatch.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.sdk.standin.MESSAGE";
    static final String EXTRA_KIND = "mipush.standin.kind";
    static final String EXTRA_MESSAGE = "mipush.standin.message";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (MiPushClient.REGISTER.equals(kind) && message instanceof MiPushCommandMessage) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) message);
        } else if (MiPushClient.COMMAND.equals(kind) && message instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) message);
        } else if (message instanceof MiPushMessage) {
            MiPushMessage m = (MiPushMessage) message;
            if (MiPushClient.PASS_THROUGH.equals(kind)) {
                onReceivePassThroughMessage(context, m);
            } else if (MiPushClient.ARRIVED.equals(kind)) {
                onNotificationMessageArrived(context, m);
            } else if (MiPushClient.CLICKED.equals(kind)) {
                onNotificationMessageClicked(context, m);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}

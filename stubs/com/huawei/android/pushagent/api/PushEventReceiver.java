// Stand-in, in this project, for the Huawei push SDK (com.huawei.android.pushagent): the app's
// push receiver base. PushManager hands each token/message/event to it as an intent (ACTION)
// whose extras say which callback to call; onReceive does the dispatch.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.huawei.android.pushagent.standin.MESSAGE";
    public static final String EXTRA_KIND = "hwpush.standin.kind"; // "token" | "msg" | "event"
    public static final String EXTRA_TOKEN = "hwpush.standin.token";
    public static final String EXTRA_MSG = "hwpush.standin.msg"; // byte[]
    public static final String EXTRA_EVENT = "hwpush.standin.event"; // Event name
    public static final String EXTRA_BUNDLE = "hwpush.standin.bundle"; // Bundle for the callback

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        Bundle extras = intent.getBundleExtra(EXTRA_BUNDLE);
        if (extras == null) {
            extras = new Bundle();
        }
        if ("token".equals(kind)) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if ("msg".equals(kind)) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MSG), extras);
        } else if ("event".equals(kind)) {
            String name = intent.getStringExtra(EXTRA_EVENT);
            if (name != null) {
                onEvent(context, PushReceiver.Event.valueOf(name), extras);
            }
        }
    }

    /** A push token for this device; extras carry "belongId". */
    public void onToken(Context context, String token, Bundle extras) {
    }

    /** A pass-through payload (UTF-8 JSON). */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
    }
}

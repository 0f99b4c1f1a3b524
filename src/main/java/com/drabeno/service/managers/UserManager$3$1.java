/*
 * Receives the result of the instant-messaging login that UserManager$3 starts after the local
 * login succeeds. On error, code 6208 is reported as "6208" with login_failed_other, and every
 * other code as "-1" with login_failed. On success it touches the push and message-event
 * singletons, registers push with a provider chosen by device maker, then reports code "1" with
 * login_done. Listener calls are skipped when the listener is null.
 */
package com.drabeno.service.managers;

import android.os.Build;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.caltevel.www.R;
import com.tencent.TIMCallBack;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.utils.PushUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

class UserManager$3$1 implements TIMCallBack {
    final UserManager$3 outer;

    UserManager$3$1(UserManager$3 outer, final DrabenoManager_I.OnAsynRequestFailListener listener) {
        this.outer = outer;
        this.listener = listener;
    }

    private final DrabenoManager_I.OnAsynRequestFailListener listener;


    @Override
    public void onError(int code, String desc) {
        switch (code) {
            case 6208: {
                if (listener != null) {
                    this.listener.OnAsynRequestFail("6208", DrabenoApplication.getContext().getString(R.string.login_failed_other));
                }
                break;
            }
            default:
                if (listener != null) {
                    this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.login_failed));
                }
                break;
        }
    }

    @Override
    public void onSuccess() {
        // Both getInstance results are discarded here.
        PushUtil.getInstance(DrabenoApplication.getContext());
        MessageEvent.getInstance();

        //按厂商初始化推送
        String deviceMaker = Build.MANUFACTURER;
        // Matching is exact and case-sensitive. "Xiaomi" uses MiPush only when the manager's
        // shouldUseMiPush allows it, otherwise it falls to the last branch. "HUAWEI" requests a
        // token, and any other maker initializes the com.igexin push SDK.
        if (deviceMaker.equals("Xiaomi") && outer.manager.shouldUseMiPush()) {
            MiPushClient.registerPush(DrabenoApplication.getContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        } else if (deviceMaker.equals("HUAWEI")) {
            com.huawei.android.pushagent.PushManager.requestToken(DrabenoApplication.getContext());
        } else {
            com.igexin.sdk.PushManager.getInstance().initialize(DrabenoApplication.getContext());
        }

        if (listener != null) {
            // Success is signalled with code "1" through OnAsynRequestFail, so callers must check
            // the code instead of treating this callback as failure.
            this.listener.OnAsynRequestFail("1", DrabenoApplication.getContext().getString(R.string.login_done));
        }
    }
}

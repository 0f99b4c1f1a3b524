// Stand-in, in this project, for the WeChat SDK (com.tencent.mm.sdk): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    /**
     * The WeChat SDK's IWXAPI has more methods, such as isWXAppInstalled.
     */
    boolean registerApp(String appId);

    /** Records the request; WeChat never answers by itself (see WXAPIFactory's test hooks). */
    boolean sendReq(BaseReq req);

    /** Calls handler.onResp with the answer the intent carries; false (and no call) when none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

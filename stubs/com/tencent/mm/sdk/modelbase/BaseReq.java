// Stand-in, in this project, for the WeChat SDK (com.tencent.mm.sdk): base of every request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** Caller-chosen id of the request. */
    public String transaction;

    /** Kind of request; see {@link BaseResp} for the numbers. */
    public abstract int getType();
}

// Stand-in, in this project, for the WeChat SDK (com.tencent.mm.sdk): base of every answer from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** Kind numbers shared by requests and responses. */
    public static final int TYPE_SIGN_IN = 1;
    public static final int TYPE_SHARE = 2;
    public static final int TYPE_PAY = 5;

    /** Result codes (compile-time constants; callers use them as switch labels). */
    public interface ErrCode {
        /**
         * Only four codes are defined here; the WeChat SDK also defines ERR_SENT_FAILED (-3) and
         * ERR_UNSUPPORT (-5).
         */
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    /** 2 = share answer, 1 = sign-in answer, 5 = pay answer. */
    public abstract int getType();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{type=" + getType() + ", errCode=" + errCode
                + ", errStr=" + errStr + ", transaction=" + transaction + "}";
    }
}

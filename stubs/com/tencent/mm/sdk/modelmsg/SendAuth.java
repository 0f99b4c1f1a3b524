// Stand-in, in this project, for the WeChat SDK (com.tencent.mm.sdk): sign-in answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    /** Sign-in answer; {@code code} is the one-time code the app exchanges for the user. */
    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return TYPE_SIGN_IN;
        }
    }
}

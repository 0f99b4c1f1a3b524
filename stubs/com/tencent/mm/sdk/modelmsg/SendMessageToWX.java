// Stand-in, in this project, for the WeChat SDK (com.tencent.mm.sdk): share request and answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /**
         * The WeChat SDK also defines WXSceneFavorite (2), which this stub does not.
         */
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return BaseResp.TYPE_SHARE;
        }

        @Override
        public String toString() {
            return "SendMessageToWX.Req{transaction=" + transaction + ", scene=" + scene
                    + ", message=" + message + "}";
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return TYPE_SHARE;
        }
    }
}

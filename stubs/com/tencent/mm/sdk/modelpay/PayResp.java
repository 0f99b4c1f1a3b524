// Stand-in, in this project, for the WeChat SDK (com.tencent.mm.sdk): pay answer.
// Payment never goes through here: the stand-in's IWXAPI turns every pay answer into a failure.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public int getType() {
        return TYPE_PAY;
    }
}

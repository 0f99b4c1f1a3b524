// Stand-in, in this project, for the WeChat SDK (com.tencent.mm.sdk): pay request.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return BaseResp.TYPE_PAY;
    }

    @Override
    public String toString() {
        return "PayReq{appId=" + appId + ", partnerId=" + partnerId + ", prepayId=" + prepayId
                + ", packageValue=" + packageValue + ", nonceStr=" + nonceStr
                + ", timeStamp=" + timeStamp + ", sign=" + sign + "}";
    }
}

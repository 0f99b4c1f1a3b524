// Stand-in, in this project, for the payment SDK (com.zenbevio.secure): holds a pay task's order and
// user and receives its outcome.
package com.zenbevio.secure.pay;

import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.model.PayOrder;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.model.UserInfo;

public class PayManager {

    private final PayInfo payInfo;
    private PayResult lastResult;

    public PayManager(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public UserInfo getUser() {
        return payInfo == null ? null : payInfo.getUser();
    }

    public PayOrder getPayOrder() {
        return payInfo == null ? null : payInfo.getPayOrder();
    }

    public void sendResult(PayResult result) {
        lastResult = result;
    }

    /** The outcome last sent, or null. */
    public PayResult getLastResult() {
        return lastResult;
    }
}

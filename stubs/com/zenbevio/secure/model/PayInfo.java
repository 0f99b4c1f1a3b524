// Stand-in, in this project, for the payment SDK (com.zenbevio.secure): what a pay task works on.
package com.zenbevio.secure.model;

public class PayInfo {

    private final PayOrder payOrder;
    private final UserInfo user;

    public PayInfo(PayOrder payOrder, UserInfo user) {
        this.payOrder = payOrder;
        this.user = user;
    }

    public PayOrder getPayOrder() {
        return payOrder;
    }

    public UserInfo getUser() {
        return user;
    }
}

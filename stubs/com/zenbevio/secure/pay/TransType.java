// Stand-in, in this project, for the payment SDK (com.zenbevio.secure): kinds of payment request.
package com.zenbevio.secure.pay;

public enum TransType {
    TRANS_BANKCARD_SIGN_PAY
}

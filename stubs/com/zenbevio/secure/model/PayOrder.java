// Stand-in, in this project, for the payment SDK (com.zenbevio.secure): the order being paid.
package com.zenbevio.secure.model;

public class PayOrder {

    public String userId;
    public String idType;
}

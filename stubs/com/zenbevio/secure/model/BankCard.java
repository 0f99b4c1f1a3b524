// Stand-in, in this project, for the payment SDK (com.zenbevio.secure): a bank card to pay with.
package com.zenbevio.secure.model;

public class BankCard {

    /** "0" for a debit card, anything else for a credit card. */
    public String cardType;
    public String cardNo;
    public String bankCode;
    public String acctName;
    public String bindMob;
    public String validate;
    public String cvv2;
    public String idNo;
    public String agreementNo;
}

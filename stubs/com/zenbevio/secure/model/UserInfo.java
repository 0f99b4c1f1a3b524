// Stand-in, in this project, for the payment SDK (com.zenbevio.secure): the paying user's session.
package com.zenbevio.secure.model;

public class UserInfo {

    public String oidUserNo;
    public String userLogin;
    public String token;
}

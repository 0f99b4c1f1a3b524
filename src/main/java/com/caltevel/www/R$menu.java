/*
 * Maps menu names to resource IDs of type 0x0c: 15 entries from 0x7f0c0000 to 0x7f0c000e, in name
 * order.
 */
package com.caltevel.www;

public final class R$menu {
    public static final int add = 0x7f0c0000;
    public static final int become_shangjia = 0x7f0c0001;
    public static final int city_choose = 0x7f0c0002;
    public static final int detailed_information = 0x7f0c0003;
    public static final int edit_data = 0x7f0c0004;
    public static final int individual_account = 0x7f0c0005;
    public static final int keyword_history = 0x7f0c0006;
    public static final int my_promotion = 0x7f0c0007;
    public static final int my_release = 0x7f0c0008;
    /**
     * new__friend keeps its double underscore exactly as written. It is entry 9, 0x7f0c0009, and
     * it sorts after my_release because 'n' follows 'm'.
     */
    public static final int new__friend = 0x7f0c0009;
    public static final int post_acti = 0x7f0c000a;
    public static final int release_hyh = 0x7f0c000b;
    public static final int scan_qrcode = 0x7f0c000c;
    public static final int shangjia_detailed_information = 0x7f0c000d;
    public static final int shangjiab_bill = 0x7f0c000e;
}

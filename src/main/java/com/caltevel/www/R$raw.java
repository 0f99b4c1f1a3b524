/*
 * Maps six raw resource names to IDs of type 0x06, entries 0 through 5, from beep at 0x7f060000 to
 * 0x7f060005.
 */
package com.caltevel.www;

public final class R$raw {
    public static final int beep = 0x7f060000;
    public static final int hyh_order_incoming = 0x7f060001;
    public static final int hyh_someone_call_you = 0x7f060002;
    public static final int keep = 0x7f060003;
    public static final int new_msg_incoming = 0x7f060004;
    public static final int realm_properties = 0x7f060005;
}

/*
 * Plain holder of chat message state; packetID starts as an empty string rather than null.
 */
package com.caltevel.www.entity;

public class ImChatMsg {
	public String packetID="";//唯一id
	public int handleState;//是否已经发送 1：已发送，2：发送失败 0：默认没发送
	public int msgtype;
	public long hyhid;
	public long gid=0;
	public int friendCount=0;
}

/*
 * Plain field holder, not a DrabenoEntity, that ShoutContent keeps in its replySessionList.
 */
package com.caltevel.www.entity;

public class ReplySession {
	public long user_id;
	public String user_head;
	public String user_name;
	public String lastContent;
	public long lastTime;
	public long unreadMsgNumber;
}

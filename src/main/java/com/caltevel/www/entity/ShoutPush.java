/*
 * Plain field holder, not a DrabenoEntity, that mirrors ShoutContent's fields but names its voice
 * data speech and speechtime instead of speechUrl and speechLength.
 */
package com.caltevel.www.entity;

public class ShoutPush{
	public long hyhid;
	public long from_uid;
	public long to_uid;
    public String caption;   
    public int msg_type;//述求的类型
    public long ctime;//发送时间
    public long activetime;    
    public int is_read;
    public String speech;
    public long speechtime;
    public String litpic;
    public String from_user_head;
    public int maxReplycount;
    public String from_user_name;
}

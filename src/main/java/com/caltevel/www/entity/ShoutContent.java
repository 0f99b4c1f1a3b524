package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import java.util.LinkedList;

/**
 * @caption 内容
 * @ctime 创建时间
 * @litpic图片地址
 * @to_uid 对某人
 * @from_uid 来自某人
 * @msg_type 类型通知1 聊天2
 * 
 */
@TableInfo(tableName = "shoutContent")
public class ShoutContent extends DrabenoEntity implements Comparable<ShoutContent> {
	private static final long serialVersionUID = 1L;

	/**
	 * There is no JSON constructor here, unlike most entities, so fields are set directly.
	 */
	public ShoutContent() {
		super();
	}

	/** 所属 */
	@FieldInfo
	public long myuid;

	/** 喊身份id */
	@FieldInfo
	public long hyhid;

	/** 内容 */
	@FieldInfo
	public String caption;

	/** 创建时间 */
	@FieldInfo
	public long ctime;

	/** 多个图片地址 */
	@FieldInfo
	public String litpic;

	/** 回复人名称 */
	@FieldInfo
	public String reply_users;

	/** 消息是否已读 */
	@FieldInfo
	public int is_read;

	/** 有效时间 */
	@FieldInfo
	public long activetime;

	/** 对谁喊 */
	@FieldInfo
	public long to_uid;

	/** 谁发的 */
	@FieldInfo
	public long from_uid;

	/** 消息类型 */
	@FieldInfo
	public int msg_type;

	/** 是否成功发送 */
	public boolean isSendToBiz;

	/** 是否已过期 */
	public boolean isExpire;

	/** 语音下载的url */
	@FieldInfo
	public String speechUrl;

	/** 语音时间长度 */
	@FieldInfo
	public long speechLength;

	/** 是否已读语音 */
	@FieldInfo
	public boolean unreadSpeech;

	/** from 用户头像 */
	@FieldInfo
	public String from_user_head;

	/** from 用户名 */
	@FieldInfo
	public String from_user_name;

	/**
	 * Maximum reply count for this shout.
	 */
	@FieldInfo
	public int maxReplycount;

	/**
	 * 更新时间戳
	 */
	@FieldInfo
	public long updateTime;
	/**
	 * 回复会话列表
	 */
	public LinkedList<ReplySession> replySessionList = new LinkedList<ReplySession>();

	public boolean isunfold; // 内容是江否盖过内容3行

	/**
	 * Sorts by updateTime, newest first. For example, with this at 100 and another at 200, n is
	 * 100, so this returns 1 and this sorts after another.
	 */
	@Override
	public int compareTo(ShoutContent another) {
		long n = another.updateTime - this.updateTime;
		if (n > 0)
			return 1;
		if (n < 0)
			return -1;
		return 0;
	}

}

/*
 * One entity type serves both posts and comments, every field marked FieldInfo and the JSONObject
 * constructor deferring to DrabenoEntity. Only for a comment do nid, to_uid and to_nickname name
 * the post and the replied-to user; attachment must be URL-decoded before use.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * A nearby post, or in a post's detail list one of the comments that follow it (nid = the post,
 * to_uid / to_nickname = the user the comment replies to).
 */
public class NearMsg extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public NearMsg() {
		super();
	}

	public NearMsg(JSONObject obj) {
		super(obj);
	}

	@FieldInfo
	public long uid; // 发布者（评论者）
	@FieldInfo
	public String nickname;
	@FieldInfo
	public String head;
	@FieldInfo
	public String content;
	@FieldInfo
	public String attachment; // 图片地址（URL 编码）
	@FieldInfo
	public String address;
	@FieldInfo
	public long ctime; // 秒
	@FieldInfo
	public long nid; // 评论所属的帖子
	@FieldInfo
	public long to_uid;
	@FieldInfo
	public String to_nickname;
}

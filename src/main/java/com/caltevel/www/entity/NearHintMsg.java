/*
 * Hint row for the nearHintMsg table: the post id, the commenter's uid and nickname, and a read
 * flag, all FieldInfo fields, with the JSONObject constructor deferring to DrabenoEntity. position
 * carries no FieldInfo, unlike the four table fields.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

/**
 * A like/comment hint on a nearby post, pushed by the server and kept in the "nearHintMsg"
 * table until read.
 */
@TableInfo(tableName = "nearHintMsg")
public class NearHintMsg extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public NearHintMsg() {
		super();
	}

	public NearHintMsg(JSONObject obj) {
		super(obj);
	}

	@FieldInfo
	public long nid; // 留言（帖子）id
	@FieldInfo
	public long uid; // 评论者
	@FieldInfo
	public String nickname;
	@FieldInfo
	public int isRead; // 0 未读

	/** Row of the hint in the shown list; travels with the hint to the detail screen and back. */
	public int position;
}

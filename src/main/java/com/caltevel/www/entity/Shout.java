/*
 * A shout row of FieldInfo fields plus the sender object, which the JSON constructor copies out
 * separately because it is not one of the annotated fields.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * A shout (一呼百应). Times are in seconds, speechtime in milliseconds; reply_users is the JSON
 * text of the reply_users array.
 */
public class Shout extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Shout() {
		super();
	}

	public Shout(JSONObject obj) {
		super(obj);
		// super(obj) runs even for null; only a non-null object sets user, and a missing "user"
		// key leaves it null because optJSONObject returns null.
		if (obj != null) {
			user = obj.optJSONObject("user");
		}
	}

	@FieldInfo
	public long hyhid;
	@FieldInfo
	public long from_uid;
	@FieldInfo
	public long ctime;
	@FieldInfo
	public long activetime;
	@FieldInfo
	public String speech; // 语音地址
	@FieldInfo
	public int speechtime;
	@FieldInfo
	public String caption;
	@FieldInfo
	public String litpic;
	@FieldInfo
	public int maxReplycount;
	@FieldInfo
	public String head;
	@FieldInfo
	public String reply_users;
	@FieldInfo
	public int is_read;

	/** The sender as sent by the server (head ...); not serialized. */
	public transient JSONObject user;
}

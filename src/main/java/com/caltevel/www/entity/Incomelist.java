/*
 * Income row per invited user as four FieldInfo fields: the invitee's uid and nickname, the invite
 * money and the creation time; the JSONObject constructor defers to DrabenoEntity.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * Income from one invited user. ctime is in seconds.
 */
public class Incomelist extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Incomelist() {
		super();
	}

	public Incomelist(JSONObject obj) {
		super(obj);
	}

	@FieldInfo
	public long invite_uid;
	@FieldInfo
	public String invite_nickname;
	@FieldInfo
	public double invite_money;
	@FieldInfo
	public long ctime;
}

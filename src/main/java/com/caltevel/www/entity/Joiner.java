/*
 * A person entry with username, nickname, head, sex, content and phone marked by @FieldInfo; the
 * JSON constructor hands the object to the DrabenoEntity superclass.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class Joiner extends DrabenoEntity
{
	private static final long serialVersionUID = 1L;
	@FieldInfo
	public String username;
	@FieldInfo
	public String nickname;
	@FieldInfo
	public String head;
	@FieldInfo
	public int sex;
	@FieldInfo
	public String content;

	@FieldInfo
	public String phone;

	public Joiner()
	{
		super();
	}

	public Joiner(JSONObject json)
	{
		super(json);
	}
}

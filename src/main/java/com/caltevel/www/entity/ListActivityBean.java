/*
 * One activity list entry with picture, title, start time, address and baomingrenshu, all strings
 * marked by @FieldInfo; the JSON constructor defers to DrabenoEntity.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class ListActivityBean extends DrabenoEntity
{

	private static final long serialVersionUID = 1L;

	@FieldInfo
	public String pic;
	@FieldInfo
	public String title;
	@FieldInfo
	public String start_time;
	@FieldInfo
	public String address;
	@FieldInfo
	public String baomingrenshu;

	public ListActivityBean()
	{
		super();
	}

	public ListActivityBean(JSONObject json)
	{
		super(json);
	}

}

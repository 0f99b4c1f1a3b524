/*
 * An activity record marked field by field with @FieldInfo and built empty or from a JSONObject
 * passed to DrabenoEntity. Times are mixed: start_time and end_time are longs, while create_time
 * and update_time are strings.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import java.util.ArrayList;

import org.json.JSONObject;

public class NearActivities extends DrabenoEntity
{
	private static final long serialVersionUID = 1L;

	@FieldInfo
	public String groupid;
	@FieldInfo
	public long uid;
	@FieldInfo
	public String nickname;
	@FieldInfo
	public String title;
	@FieldInfo
	public String pic;
	@FieldInfo
	public String content;
	@FieldInfo
	public long start_time;
	@FieldInfo
	public long end_time;
	@FieldInfo
	public String address;
	@FieldInfo
	public String location;
	@FieldInfo
	public int baomingrenshu;
	@FieldInfo
	public int num;
	@FieldInfo
	public String create_time;
	@FieldInfo
	public String update_time;
	@FieldInfo
	public int status;

	@FieldInfo
	public String m;

	@FieldInfo
	public String range;

	@FieldInfo
	public String buyrecord_id;

	@FieldInfo
	public String shareurl;

	@FieldInfo
	public String head;

	/**
	 * Coordinates are doubles here, while location is a separate string.
	 */
	@FieldInfo
	public double latitude;

	@FieldInfo
	public double longitude;

	/**
	 * A plain list of strings, unlike the scalar fields around it.
	 */
	@FieldInfo
	public ArrayList<String> userinfo;

	public NearActivities()
	{
		super();
	}

	public NearActivities(JSONObject json)
	{
		super(json);
	}
}

/*
 * A shop record with owner uid, name, field, locations, photo, intro and coordinates, built empty
 * or from JSON via DrabenoEntity.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class Shop extends DrabenoEntity
{
	@FieldInfo
	public long uid;

	@FieldInfo
	public String name;

	@FieldInfo
	public String field;

	@FieldInfo
	public String locations;

	@FieldInfo
	public String photo;

	@FieldInfo
	public String intro;

	@FieldInfo
	public double lat;

	/**
	 * The JSON key is "long", which is a Java keyword and cannot be a field name, so jsonName maps
	 * it onto longs.
	 */
	@FieldInfo(jsonName = "long")
	public double longs;

	private static final long serialVersionUID = 1L;

	public Shop()
	{
		super();
	}

	public Shop(JSONObject json)
	{
		super(json);

	}

}

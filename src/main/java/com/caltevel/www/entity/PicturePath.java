/*
 * Holds two picture path strings, litpic and pic_relative_path, filled through the DrabenoEntity
 * JSON constructor.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class PicturePath extends DrabenoEntity
{

	private static final long serialVersionUID = 1L;

	@FieldInfo
	public String litpic;

	@FieldInfo
	public String pic_relative_path;

	public PicturePath()
	{
		super();
	}

	public PicturePath(JSONObject json)
	{
		super(json);

	}
}

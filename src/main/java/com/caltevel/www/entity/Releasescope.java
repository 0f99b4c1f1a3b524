/*
 * Holds one row tagged with table name releasescope: a numeric range id, its name and a sort
 * value. The sort value is an int here, where PubRange uses a long.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

/**
 * 发布范围表
 */
@TableInfo(tableName = "releasescope")
public class Releasescope extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Releasescope() {
		super();
	}

	public Releasescope(JSONObject json) {
		super(json);
	}

	/** 发布范围id */
	@FieldInfo
	public long range;

	/** 发布范围名 */
	@FieldInfo
	public String rangename;

	/** 排序id */
	@FieldInfo
	public int sort;
}

/*
 * Holds one government contact record as public @FieldInfo fields: a department, a staff id and
 * names, and four region levels, each stored as an id plus a name. It also holds shout details and
 * a phone number.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * 要诉求的面向的对象
 */
public class ShoutGov extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public ShoutGov() {
		super();
	}

	public ShoutGov(JSONObject json) {
		super(json);
	}

	/** 部门 */
	@FieldInfo
	public String department;

	/** 政府人员Id */
	@FieldInfo
	public long gk_uid;

	/** 昵称 */
	@FieldInfo
	public String nickname;

	/** 政府人员名 */
	@FieldInfo
	public String username;

	/** 省级ID */
	@FieldInfo
	public long provinces;

	/**
	 * Name for the provinces id above.
	 */
	@FieldInfo
	public String provinces_name;

	/** 第二级ID */
	@FieldInfo
	public long county;

	/**
	 * Name for the county id above.
	 */
	@FieldInfo
	public String county_name;

	/** 第三级ID */
	@FieldInfo
	public long urban;

	/**
	 * Name for the urban id above.
	 */
	@FieldInfo
	public String urban_name;

	/** 第四级ID */
	@FieldInfo
	public long streets;

	/**
	 * Name for the streets id above.
	 */
	@FieldInfo
	public String streets_name;

	/** 喊要标题 */
	@FieldInfo
	public String gk_title;

	/** 喊要to的政府UID */
	@FieldInfo
	public long gk_to_gd_id;

	/** 喊要ID */
	@FieldInfo
	public long gk_id;

	/** 创建喊时间 */
	@FieldInfo
	public long gk_ctime;

	/** 负责该区域电话 */
	@FieldInfo
	public String tel;
}

/*
 * Holds region codes at four levels (province, city, district and street) and an int flag, all
 * public @FieldInfo fields. No table name is set.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class ShoutGovernment extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public ShoutGovernment() {
		super();
	}

	/**
	 * Leaves reading of the JSON to the base constructor.
	 */
	public ShoutGovernment(JSONObject json) {
		super(json);
	}

	/** 省级id */
	@FieldInfo
	public long province_code;

	/** 市级id */
	@FieldInfo
	public long city_code;

	/** 区级id */
	@FieldInfo
	public long district_code;

	/** 街道id */
	@FieldInfo
	public long street_code;

	/**是否已开通政府喊1已开通不需要设置查找 2未开通强制设置查找政府喊*/
	@FieldInfo
	public int isOpenShoutGovernment;
	
}

/*
 * A company type made of two FieldInfo fields, pid and typename; the JSONObject constructor leaves
 * reading them from the object to DrabenoEntity.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * Company (business) type; pid is the parent type.
 */
public class Companytype extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Companytype() {
		super();
	}

	public Companytype(JSONObject obj) {
		super(obj);
	}

	@FieldInfo
	public long pid;
	@FieldInfo
	public String typename;
}

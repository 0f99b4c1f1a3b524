/*
 * A city reduced to one FieldInfo field, its name; the JSONObject constructor passes the object
 * straight to DrabenoEntity.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class City extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public City() {
		super();
	}

	public City(JSONObject obj) {
		super(obj);
	}

	@FieldInfo
	public String name;
}

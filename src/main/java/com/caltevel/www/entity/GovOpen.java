/*
 * Wraps a single int status as a DrabenoEntity, created empty with status 0 or from a JSONObject
 * passed to the superclass.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class GovOpen  extends DrabenoEntity{
	private static final long serialVersionUID = 1L;

	public GovOpen() {
		super();
	}

	public GovOpen(JSONObject obj) {
		super(obj);
	}
	
	@FieldInfo
	public int status;
}

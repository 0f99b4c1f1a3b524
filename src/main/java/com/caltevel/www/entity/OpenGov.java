/*
 * Wraps a single name string as a DrabenoEntity, created empty or from a JSONObject passed to the
 * superclass.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class OpenGov extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public OpenGov() {
		super();
	}

	public OpenGov(JSONObject obj) {
		super(obj);
	}
	
	@FieldInfo 
	public String name;
}

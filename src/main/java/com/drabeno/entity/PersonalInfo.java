/*
 * Declares no FieldInfo fields of its own, so the JSON constructor fills only the inherited id.
 */
package com.drabeno.entity;

import com.drabeno.basic.DrabenoEntity;

import org.json.JSONObject;

/**
 * Result of a user-profile request.
 */
public class PersonalInfo extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public PersonalInfo() {
		super();
	}

	public PersonalInfo(JSONObject obj) {
		super(obj);
	}
}

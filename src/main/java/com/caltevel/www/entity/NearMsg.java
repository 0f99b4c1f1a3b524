package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;

import org.json.JSONObject;

/**
 * A nearby post.
 */
public class NearMsg extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public NearMsg() {
		super();
	}

	public NearMsg(JSONObject obj) {
		super(obj);
	}
}

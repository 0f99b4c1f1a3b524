/*
 * Pairs gs_id and a long flag with a nested Friend as a DrabenoEntity; friend stays null until
 * set, so callers must check it before reading its fields.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class GovStatistics extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public GovStatistics() {
		super();
	}

	public GovStatistics(JSONObject obj) {
		super(obj);
	}

	@FieldInfo 
	public long gs_id;

	@FieldInfo 
	public long flag;
	
	@FieldInfo
	public Friend friend;
}

/*
 * Describes one notice list entry as a DrabenoEntity: id, time, title, department, double
 * coordinates and poster name, created empty or from a JSONObject.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class GovNotice extends DrabenoEntity{
	private static final long serialVersionUID = 1L;

	public GovNotice() {
		super();
	}

	public GovNotice(JSONObject obj) {
		super(obj);
	}
	
	@FieldInfo
	public long gn_id;
	@FieldInfo
	public long gn_ctime;
	@FieldInfo
	public String gn_title;
	@FieldInfo
	public String department;
	@FieldInfo
	public double latitude;
	@FieldInfo
	public double longitude;
	@FieldInfo
	public String username;
	
	@FieldInfo
	public double m;
	
	/**
	 * isUnread carries no FieldInfo, unlike every other field here, and starts false.
	 */
	public boolean isUnread=false;
}

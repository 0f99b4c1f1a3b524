/*
 * Holds the full form of one notice as a DrabenoEntity, repeating GovNotice's id, title, time and
 * department and adding content, area id, range, poster uid and coordinates.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class GovNoticeDetail extends DrabenoEntity{
	private static final long serialVersionUID = 1L;

	public GovNoticeDetail() {
		super();
	}

	public GovNoticeDetail(JSONObject obj) {
		super(obj);
	}
	
	@FieldInfo
	public String department;
	@FieldInfo
	public long gn_area_id;
	@FieldInfo
	public String gn_content;
	@FieldInfo
	public long gn_ctime;
	@FieldInfo
	public long gn_id;
	/**
	 * Coordinates here are gn_lat and gn_long, not the latitude and longitude names GovNotice
	 * uses, so copying between the two needs an explicit mapping.
	 */
	@FieldInfo
	public double gn_lat;
	@FieldInfo
	public double gn_long;
	@FieldInfo
	public long gn_range;
	@FieldInfo
	public String gn_title;
	@FieldInfo
	public long gn_uid;
}

/*
 * Holds one gk_-prefixed detail record as a DrabenoEntity with no TableInfo table name, created
 * empty or from a JSONObject, with long ids beside title, keywords, content and department text.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class GovKownDetail extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public GovKownDetail() {
		super();
	}

	public GovKownDetail(JSONObject obj) {
		super(obj);
	}
	
	@FieldInfo 
	public long gk_ctime;
	
	@FieldInfo 
	public long gk_id;
	
	@FieldInfo 
	public String gk_keywords;
	
	@FieldInfo 
	public String gk_title;
	
	@FieldInfo 
	public long gk_uid;
	
	@FieldInfo 
	public String gk_content;
	
	@FieldInfo
	public String department;
	/**
	 * The blank line does not matter: this FieldInfo still applies to gk_to_gd_id, the next
	 * declaration.
	 */
	@FieldInfo
	
	public long gk_to_gd_id;



}

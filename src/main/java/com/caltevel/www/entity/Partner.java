/*
 * Describes one entry of the partner table as a DrabenoEntity: creation time, url, logo and title,
 * created empty or from a JSONObject passed to the superclass.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@TableInfo(tableName = "partner")
public class Partner extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Partner() {
		super();
	}

	public Partner(JSONObject obj) {
		super(obj);
	}

	@FieldInfo
	public long ctime;

	@FieldInfo
	public String url;

	@FieldInfo
	public String logo;
	
	@FieldInfo
	public String title;
}

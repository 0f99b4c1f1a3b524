/*
 * Describes one row of the country table as a DrabenoEntity: range, sort, rangename and ctime,
 * each marked FieldInfo, created empty or from a JSONObject passed to the superclass.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@TableInfo(tableName = "country")
public class Country extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Country() {
		super();
	}

	public Country(JSONObject obj) {
		super(obj);
	}

	@FieldInfo
	public long range;
	
	@FieldInfo
	public long sort;
	
	@FieldInfo
	public String rangename;
	
	@FieldInfo
	public long ctime;
	
}

/*
 * Describes one income entry as a DrabenoEntity: bid, buyer uid, time, the double gotmoney and a
 * name, created empty or from a JSONObject passed to the superclass.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class Income extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Income() {
		super();
	}

	public Income(JSONObject obj) {
		super(obj);
	}
	
	
	
	@FieldInfo
	public long bid;
	@FieldInfo
	public long buyuid;
	@FieldInfo
	public long ctime;
	@FieldInfo
	public double gotmoney;
	@FieldInfo
	public String name;

}

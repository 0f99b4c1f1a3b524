/*
 * Holds a single sign string as a DrabenoEntity of the pay table, created empty or from a
 * JSONObject passed to the superclass.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@TableInfo(tableName = "pay")
public class Pay extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Pay() {
		super();
	}

	public Pay(JSONObject obj) {
		super(obj);
	}
	
	@FieldInfo
	public String sign;
}

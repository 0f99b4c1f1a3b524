/*
 * Holds one attachment string as a DrabenoEntity of the nearbyEntity table; Friend keeps an array
 * of these in its nearbyList field.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@TableInfo(tableName = "nearbyEntity")
public class NearbyEntity extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public NearbyEntity() {
		super();
	}

	public NearbyEntity(JSONObject obj) {
		super(obj);
	}
	
	@FieldInfo
	public String attachment;

}

/*
 * Bank type record with a name, a litpic string and an int sort, all tagged FieldInfo. TableInfo
 * names the table banktype, and the JSONObject constructor hands its data to DrabenoEntity.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@DrabenoEntity.TableInfo(tableName = "banktype")
public class Banktype extends DrabenoEntity {

	private static final long serialVersionUID = 1L;

	@DrabenoEntity.FieldInfo()
	public String name;

	@DrabenoEntity.FieldInfo()
	public String litpic;

	@DrabenoEntity.FieldInfo()
	public int sort;

	public Banktype() {
	}

	public Banktype(JSONObject jsonData) {
		super(jsonData);
	}

}

/*
 * Configuration record for the configuration table with six FieldInfo-tagged fields: system_id as
 * an int and name, ctime, descript, value and variable as strings.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@DrabenoEntity.TableInfo(tableName = "configuration")
public class Configuration extends DrabenoEntity {

	private static final long serialVersionUID = 1L;

	public Configuration() {
		super();
	}

	public Configuration(JSONObject jsonData) {
		super(jsonData);
	}

	@DrabenoEntity.FieldInfo()
	public int system_id;

	@DrabenoEntity.FieldInfo()
	public String name;

	@DrabenoEntity.FieldInfo()
	public String ctime;

	@DrabenoEntity.FieldInfo()
	public String descript;

	/**
	 * value is held as a String, so a numeric setting has to be parsed by whoever reads it.
	 */
	@DrabenoEntity.FieldInfo()
	public String value;

	@DrabenoEntity.FieldInfo()
	public String variable;

}

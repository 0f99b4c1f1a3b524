/*
 * Holds one selectable validity period for a submitted activity, mapped to the validtimelist
 * table: a numeric active time, its Chinese display label and a sort value. It is built empty or
 * by passing a JSON object to the base entity constructor.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

/**
 * <p>Title:提交活动的有效时间	    </p>
 */
@DrabenoEntity.TableInfo(tableName = "validtimelist")
public class Validtimelist extends DrabenoEntity{

	private static final long serialVersionUID = 1L;
	//有效时间
	@DrabenoEntity.FieldInfo
	public long activetime;
	//中文显示的活动时间
	@DrabenoEntity.FieldInfo
	public String activetimeName;
	@DrabenoEntity.FieldInfo
	public int sort;
	
	public Validtimelist()
	{}
	public Validtimelist(JSONObject jsonObject)
    {
        super(jsonObject);
    }

}

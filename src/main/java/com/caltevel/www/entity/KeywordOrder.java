/*
 * Describes one keyword order of the KeywordOrder table as a DrabenoEntity, created empty or from
 * a JSONObject passed to the superclass.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@TableInfo(tableName = "KeywordOrder")
public class KeywordOrder extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public KeywordOrder() {
		super();
	}

	public KeywordOrder(JSONObject obj) {
		super(obj);
	}
	
	//订单编号
	@FieldInfo
	public String tradecode;
	//关键词
	@FieldInfo
	public String keywords;
	//标识
	@FieldInfo
	public int pid;
	//金额
	@FieldInfo
	public long price;
	@FieldInfo
	public long uid;
	//天数
	@FieldInfo
	public int day;
	@FieldInfo
	public long create_time;
	@FieldInfo
	public String note;
}

/*
 * Describes one keyword purchase record of the KeywordHistory table as a DrabenoEntity, created
 * empty or from a JSONObject, with order, payment and platform trade values.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@TableInfo(tableName = "KeywordHistory")
public class KeywordHistory extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public KeywordHistory() {
		super();
	}

	public KeywordHistory(JSONObject obj) {
		super(obj);
	}
	
	// 关键词
	@FieldInfo
	public String keywords;
	// 标识
	@FieldInfo
	public int pid;
	@FieldInfo
	public long platform_tradeid;

	@FieldInfo
	public long uid;

	/**
	 * price is a double here but a long in KeywordOrder and KeywordPrice, so copying a value
	 * across needs a conversion.
	 */
	@FieldInfo
	public double price;

	@FieldInfo
	public long day;

	@FieldInfo
	public long platform_tradekey;

	@FieldInfo
	public String note;

	// 订单编号
	@FieldInfo
	public String tradecode;

	@FieldInfo
	public int status;

	@FieldInfo
	public long paytime;
	@FieldInfo
	public int payway;
	
	@FieldInfo
	public long create_time;

}

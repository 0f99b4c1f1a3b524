/*
 * Holds one purchase record tagged with table name rangeBuyRecord: a note, a trade code, acting
 * and target ids, an amount and a time.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@TableInfo(tableName = "rangeBuyRecord")
public class RangeBuyRecord extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public RangeBuyRecord() {
		super();
	}

	/**
	 * Gives the JSON object to the base constructor without reading it here.
	 */
	public RangeBuyRecord(JSONObject json) {
		super(json);
	}

	/** 备注 */
	@FieldInfo
	public String note; /* 购买积分／兑现 */
	/** 提现流水号 */
	@FieldInfo
	public String tradecode;
	/** 行为人 */
	@FieldInfo
	public long uid;
	/** 行为对像 */
	@FieldInfo
	public long pid;
	/** 金额 */
	@FieldInfo
	public double price;
	/** 购买时间*/
	@FieldInfo
	public long ctime;
}

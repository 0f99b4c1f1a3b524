/*
 * Holds one withdrawal record as a DrabenoEntity with no TableInfo table name: card number, create
 * and update times, amount, status code and notes, created empty or from a JSONObject passed to
 * the superclass.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class ExtractionMoney extends DrabenoEntity{
	private static final long serialVersionUID = 1L;

	public ExtractionMoney() {
		super();
	}

	public ExtractionMoney(JSONObject obj) {
		super(obj);
	}
	
	//提现卡号
	@FieldInfo
	public String card_no;
	//创建时间
	@FieldInfo
	public long create_time;
	//	修改时间
	@FieldInfo
	public long update_time;
	//提现金额
	@FieldInfo
	public double money;
	//提现记录的状态 1：申请提现，2：提现通过， 3：提现未通过，4：被删除
	@FieldInfo
	public int status;
	//提现记录的备注
	@FieldInfo
	public String notes;
}

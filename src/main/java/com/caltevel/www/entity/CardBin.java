/*
 * Bank card details with real_name, card_no, bankname, branch_info and cardtype, each tagged
 * FieldInfo. The no-argument constructor leaves every field at its Java default, and the
 * JSONObject constructor passes the data to DrabenoEntity.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class CardBin extends DrabenoEntity {

	private static final long serialVersionUID = 1L;

	// 真实姓名
	@DrabenoEntity.FieldInfo()
	public String real_name;

	// 卡号
	@DrabenoEntity.FieldInfo()
	public String card_no;

	// 卡名
	@DrabenoEntity.FieldInfo()
	public String bankname;

	// 分行信息
	@DrabenoEntity.FieldInfo()
	public String branch_info;

	// 卡类型
	@DrabenoEntity.FieldInfo()
	public int cardtype;

	public CardBin() {
		super();
	}

	public CardBin(JSONObject jsonData) {
		super(jsonData);
	}
}

package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * Verification status for a user. Annotated fields are filled from JSON by DrabenoEntity.
 */
public class Authinfo extends DrabenoEntity {

	private static final long serialVersionUID = 1L;
	@DrabenoEntity.FieldInfo
	public int status;
	// 身份认证
	@DrabenoEntity.FieldInfo
	public int idcard_status;
	// 手机认证
	@DrabenoEntity.FieldInfo
	public int phone_status;
	// 手机认证详情
	@DrabenoEntity.FieldInfo
	public String phone_detail;
	// 身份认证详情
	@DrabenoEntity.FieldInfo()
	public String idcard_detail;
	// 银行卡认证状态
	@DrabenoEntity.FieldInfo()
	public int bankcard_status;

	/**
	 * A nested entity, filled as a CardDetail rather than as a primitive.
	 */
	@DrabenoEntity.FieldInfo()
	public CardDetail card_detail;

	public Authinfo() {
		super();
	}

	public Authinfo(JSONObject jsonData) {
		super(jsonData);
	}
}

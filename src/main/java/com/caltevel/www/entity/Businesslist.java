/*
 * Income row for an invited business, held as FieldInfo fields: company name, invite username and
 * nickname, trade amount, money gained and a creation time; the JSONObject constructor hands the
 * object to DrabenoEntity.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * Income row from an invited business. ctime is in seconds.
 */
public class Businesslist extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Businesslist() {
		super();
	}

	public Businesslist(JSONObject obj) {
		super(obj);
	}

	@FieldInfo
	public String company_name;
	@FieldInfo
	public String invite_username;
	@FieldInfo
	public String invite_nickname;
	@FieldInfo
	public double trademoney; // 交易金额
	@FieldInfo
	public double gotmoney; // 收益
	@FieldInfo
	public long ctime;
}

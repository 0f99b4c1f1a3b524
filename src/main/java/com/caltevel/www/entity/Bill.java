/*
 * Carries one bill's fields, filled through the DrabenoEntity base. SelectTemplateActivity reads
 * its notes, money, litpicUrl and activetimeName. Because it is passed as a Serializable extra, it
 * keeps a fixed serialVersionUID.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * A bill (trade record). The bill summary of the user carries only the trade counters.
 * Times are in seconds.
 */
public class Bill extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Bill() {
		super();
	}

	public Bill(JSONObject obj) {
		super(obj);
	}

	@FieldInfo
	public String tradecode; // 交易号
	@FieldInfo
	public int tradetype; // 0 账单，其它 付款
	/**
	 * A double, which SelectTemplateActivity prints as-is after "¥".
	 */
	@FieldInfo
	public double money;
	@FieldInfo
	public String notes; // 说明
	@FieldInfo
	public String typename;
	@FieldInfo
	public String invite_username;
	@FieldInfo
	public String litpicUrl; // 账单图片地址
	/**
	 * Kept alongside activetimeName: this is the raw value, while the name is the ready-made text
	 * the template list shows.
	 */
	@FieldInfo
	public long activetime; // 有效时间
	@FieldInfo
	public String activetimeName; // 中文显示的有效时间
	@FieldInfo
	public long ctime;

	/**
	 * These three counters belong to the user's bill summary and are not part of a single trade.
	 */
	@FieldInfo
	public int alltradenumber; // 全部交易数
	@FieldInfo
	public int collecttradenumber; // 收款交易数
	@FieldInfo
	public int servicetradenumber; // 服务交易数
}

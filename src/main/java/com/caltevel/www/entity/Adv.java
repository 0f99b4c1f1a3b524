/*
 * Holds one banner: the picture address, the page to open and the client type, all marked with
 * @FieldInfo for the DrabenoEntity base. The two unmarked fields, isdefault and drawable, describe
 * local placeholder banners.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

/**
 * One advertisement (banner) of the ad list. The downloaded ads are kept in the "adv" table,
 * each with the client type it was fetched for.
 */
@TableInfo(tableName = "adv")
public class Adv extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Adv() {
		super();
	}

	/**
	 * All field filling from JSON is left to the DrabenoEntity constructor.
	 */
	public Adv(JSONObject obj) {
		super(obj);
	}

	@FieldInfo
	public String ad_litpic; // 广告图片地址
	@FieldInfo
	public String url; // 点击打开的页面，空则不响应
	@FieldInfo
	public int client_type; // 广告位所属的客户端类型

	/**
	 * Local placeholder banners: isdefault > 0 shows the drawable resource instead of ad_litpic.
	 */
	public int isdefault;
	/**
	 * A drawable resource id; it is used only when isdefault is greater than 0.
	 */
	public int drawable;
}

/*
 * Holds one shopping notice as public @FieldInfo fields: a title, its content and a creation time
 * kept as a String, not a number.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * 购物公告
 * 
 */
public class ShoppingNotices extends DrabenoEntity {

	public ShoppingNotices() {
		super();
	}

	public ShoppingNotices(JSONObject json) {
		super(json);
	}

	private static final long serialVersionUID = 1L;

	/** 公告标题 */
	@FieldInfo
	public String title;

	/** 公告内容 */
	@FieldInfo
	public String content;

	/** 公告时间 */
	@FieldInfo
	public String create_time;

}

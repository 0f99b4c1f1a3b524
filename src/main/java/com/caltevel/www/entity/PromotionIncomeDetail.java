/*
 * Holds one income detail as public @FieldInfo fields. Unlike PromotionIncome, ctime here is a
 * String, and the amount field is named invite_money1.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * promotionIncomeDetail: 金额分配比例列表返回实体类
 */
public class PromotionIncomeDetail extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public PromotionIncomeDetail() {
		super();
	}

	/**
	 * Leaves JSON handling to the base class.
	 */
	public PromotionIncomeDetail(JSONObject json) {
		super(json);
	}

	/** 时间 */
	@FieldInfo
	public String ctime;
	/** 邀请收入 */
	@FieldInfo
	public double invite_money1;
	/** 用户uid */
	@FieldInfo
	public long invite_uid;
	/** 用户姓名 */
	@FieldInfo
	public String name;

}

/*
 * Holds one row tagged with table name priceRange: a double amount, a text description, a day
 * count and a sort order, all public @FieldInfo fields.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

/**
 * 积分兑换比例
 * 
 */

@TableInfo(tableName = "priceRange")
public class PriceRange extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public PriceRange() {
		super();
	}

	/**
	 * Leaves reading of the JSON object to the DrabenoEntity constructor.
	 */
	public PriceRange(JSONObject json) {
		super(json);
	}

	/** 兑换积分的币值 */
	@FieldInfo
	public double price;
	/** 兑换积分的币种 */
	@FieldInfo
	public String description;
	/** 兑换积分的天数 */
	@FieldInfo
	public long days;
	/** 兑换积分的排序 */
	@FieldInfo
	public long sort;

}

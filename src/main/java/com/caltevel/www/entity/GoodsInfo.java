/*
 * Carries one product's fields as public values: names, prices, shipping text, status, content and
 * nested image path lists, plus separate lists for price names, stock, values, proportions and
 * original prices.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;

import java.util.List;

public class GoodsInfo extends DrabenoEntity
{

	private static final long serialVersionUID = 1L;

	public String uid;
	public String name;
	/**
	 * 市场指导价
	 */
	public String list_price;

	/**
	 * 商品运费 字符串表示
	 */
	public String shipping_fee;

	/**
	 * 运费配送方式
	 */
	public String shipping_manner;

	public String status;

	public String keyword;

	public String content;

	/**
	 * 产品图片路径
	 */
	public List<List<String>> images;

	public List<String> price_name;
	public List<Integer> price_stock;
	public List<Double> price_value;
	public List<Integer> proportion;
	public List<Integer> price_original;
}

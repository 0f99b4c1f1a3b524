package com.caltevel.www.entity;

/**
 * Goods card message. The price is a String.
 */
public class TIMShoutGoodsMsg {

	/** 商品id */
	public long id;

	/** 商品名字 */
	public String title;

	/** 商品缩略图 */
	public String thumb;

	/** 商品描述，方便区分 */
	public String desc;

	/** 商品价格 */
	public String price;

	/** 商品地址 */
	public String url;

	/** 商品类型 */
	public int type;
}

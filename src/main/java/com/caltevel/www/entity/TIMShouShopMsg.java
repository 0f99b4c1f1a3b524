package com.caltevel.www.entity;

/**
 * Shop card message sent in chat.
 */
public class TIMShouShopMsg {

	/** 商铺id */
	public long id;

	/** 商铺名字 */
	public String title;

	/** 商铺缩略图 */
	public String thumb;

	/** 作者，方便区分 */
	public String desc;

	/** 商铺地址 */
	public String url;

	/** 商铺类型 */
	public int type;
}

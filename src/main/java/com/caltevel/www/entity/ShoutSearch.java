package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

/**
 * @uid 用户id 
 * @head 用户头像
 * @rank 会员级别
 * @latitude 纬度
 * @longitude经度
 * @m距离自己
 * @shop_url 商店链接
 * 
 */
@TableInfo(tableName = "shout_search")
public class ShoutSearch extends DrabenoEntity {
	/**
	 * Serialization version for search result rows.
	 */
	private static final long serialVersionUID = 1L;

	public ShoutSearch() {
		super();
	}

	/**
	 * The lat and long JSON keys map to latitude and longitude through jsonName. Other fields use
	 * their own names.
	 */
	public ShoutSearch(JSONObject json) {
		super(json);
	}

	/**
	 * The raw shout name, shown next to the name field.
	 */
	@FieldInfo
	public String shout;   //原始名称
	
	/**
	 * Marks a hot name.
	 */
	@FieldInfo
	public boolean isHot;//是否为热门名称
	
	/**当前用户是否为该用户的好友1：不是6：是商店:5*/
	@FieldInfo
	public int isfriend;

	/** 用户id */
	@FieldInfo
	public long uid;
	
	/** 性别*/
	@FieldInfo
	public int sex;
	
	/** 喊身份名称*/
	@FieldInfo
	public String name;
	
	/** 昵称 */
	@FieldInfo
	public String nickname;
	/** 用户名 */
	@FieldInfo
	public String username;

	/** 用户头像 */
	@FieldInfo
	public String head;
	
	/** 用户等级*/
	@FieldInfo
	public int rank;

	/** 用户纬度 */
	@FieldInfo(jsonName = "lat")
	public double latitude;

	/** 用户经度 */
	@FieldInfo(jsonName = "long")
	public double longitude;

	/** 用户距离喊主多少米 */
	@FieldInfo
	public double m;

	/** 购买量 */
	@FieldInfo
	public int buy_num;
	
	/** 认证地址 */
	@FieldInfo
	public String authentication;
	
	/** 目前城市 */
	@FieldInfo
	public String city;
	
	/** 商品连接 */
	@FieldInfo
	public String shop_url;
	
	/** 商品链接 */
	@FieldInfo
	public String goods_url;
	
	/** 商品价格 */
	@FieldInfo
	public double price;

	
	/**
	 * Sell info, kept as a String.
	 */
	@FieldInfo
	public String sell;
	
	/** 公司名 */
	@FieldInfo
	public String company_name;
	
	/** 公司地址 */
	@FieldInfo
	public String company_address;
	
	/** 评论 */
	@FieldInfo
	public String comments;
	
	
}

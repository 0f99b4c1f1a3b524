/*
 * Holds one goods listing as public @FieldInfo fields: names, images, links, counts, a location
 * with coordinates and a distance m, owner and store ids, prices and three rebate values. It has
 * no @TableInfo, so unlike the table-tagged entities here it names no table. Prices mix types:
 * order_price is a double, while price and list_price are Strings, so callers must parse those two
 * before doing arithmetic.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * name：商品名 thumbnail：缩略图 buy_num：购买量 views：浏览量
 */
public class ShoppingGoods extends DrabenoEntity {
    public ShoppingGoods() {
        super();
    }

    public ShoppingGoods(JSONObject json) {
        super(json);
    }

    /**
     * Declared after the constructors, but its place in the class does not affect serialization.
     */
    private static final long serialVersionUID = 1L;

    /** 商品名 */
    @FieldInfo
    public String name;
    /** 缩略图 */
    @FieldInfo
    public String thumbnail;
    /** 购买量 */
    @FieldInfo
    public long buy_num;
    /** 浏览量 */
    @FieldInfo
    public long views;
    /** 城市 */
    @FieldInfo
    public String location;
    /** 距离 */
    @FieldInfo
    public double m;
    /** 经度 */
    @FieldInfo
    public double longitude;
    /** 纬度 */
    @FieldInfo
    public double latitude;
    /** 表示自营或分销 服务后期的拓展 1:分销 */
    @FieldInfo
    public long shout;

    /** 用户id */
    @FieldInfo
    public long uid;

    /** 店铺id */
    @FieldInfo
    public long store_id;

    /** 原价 */
    @FieldInfo
    public double order_price;

    /** 折扣价格 */
    @FieldInfo
    public String price;

    /** 自营返佣 */
    @FieldInfo
    public double rebate_self;

    /** 一级推广返佣 */
    @FieldInfo
    public double rebate_spread1;

    /** 二级推广返佣 */
    @FieldInfo
    public double rebate_spread2;

    /** 头像 */
    @FieldInfo
    public String head;

    /** 商品连接 */
    @FieldInfo
    public String shop_url;

    /** 商品链接 */
    @FieldInfo
    public String goods_url;
    /** 商品emo表情 */
    @FieldInfo
    public String content;
    /** 商品原价 */
    @FieldInfo
    public String list_price;

    /** 喊身份地址 */
    @FieldInfo
    public String locations;

    /** 店铺名 */
    @FieldInfo
    public String storename;

}

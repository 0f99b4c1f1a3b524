/*
 * Holds one income entry as public @FieldInfo fields: a time, an invite count and amount, an
 * invited uid, a money value and a name. Its username field is typed long, so it holds a number
 * rather than text.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * promotionIncome：金额分配比例列表返回实体类
 */
public class PromotionIncome extends DrabenoEntity {

    private static final long serialVersionUID = 1L;

    public PromotionIncome() {
        super();
    }

    /**
     * Gives the JSON object to the base constructor unread.
     */
    public PromotionIncome(JSONObject json) {
        super(json);
    }

    /** 时间 */
    @FieldInfo
    public long ctime;
    /** 邀请人数 */
    @FieldInfo
    public long invite_cnt;
    /** 邀请收入 */
    @FieldInfo
    public double invite_money;
    /** 被邀请用户uid */
    @FieldInfo
    public long invite_uid;
    /** 金额 */
    @FieldInfo
    public double money;
    /** 名称 */
    @FieldInfo
    public String name;
    /** 用户名 */
    @FieldInfo
    public long username;

}

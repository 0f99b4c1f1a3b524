/*
 * Holds promotion totals as public @FieldInfo fields: three income figures, a total, a money
 * amount and a people count. It sets no @TableInfo, unlike the table-tagged entities beside it.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * promotion: 推广统计金额
 */
public class Promotion extends DrabenoEntity {
    private static final long serialVersionUID = 1L;

    public Promotion() {
        super();
    }

    /**
     * Passes the JSON object to the base constructor without reading it here.
     */
    public Promotion(JSONObject json) {
        super(json);
    }

    /** 利润提成 */
    @FieldInfo
    public double personal_income;
    /** 利润提成 */
    @FieldInfo
    public double business_income;
    /** 利润提成 */
    @FieldInfo
    public double service_income;
    /** 总收入 */
    @FieldInfo
    public double spread_money;

    /** 推广方式1 */
    @FieldInfo
    public double money;

    /** 推广人数方式2 */
    @FieldInfo
    public long people;
}

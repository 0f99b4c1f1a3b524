/*
 * Holds one rebate entry as public @FieldInfo fields: a time, an amount, the buyer's uid in buyuid
 * and a name. No table name is set.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * 积分回报类
 */
public class Rebate extends DrabenoEntity {
    private static final long serialVersionUID = 1L;

    public Rebate() {
        super();
    }

    public Rebate(JSONObject json) {
        super(json);
    }

    /** 时间 */
    @FieldInfo
    public long ctime;
    /** 金额 */
    @FieldInfo
    public double money;
    /** 用户uid */
    @FieldInfo
    public long buyuid;
    /** 用户姓名 */
    @FieldInfo
    public String name;

}

/*
 * Pairs a real name, as text, with a numeric user id; both are public @FieldInfo fields, and no
 * table name is set.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealName extends DrabenoEntity {
    private static final long serialVersionUID = 1L;

    public RealName() {
        super();
    }

    /**
     * Leaves JSON handling to the base constructor.
     */
    public RealName(JSONObject json) {
        super(json);
    }

    /** 真实姓名 */
    @FieldInfo
    public String realname;

    /** 喊身份uid */
    @FieldInfo
    public long uid;

}

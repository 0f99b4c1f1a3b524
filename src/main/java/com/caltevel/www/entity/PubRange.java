/*
 * Holds one row tagged with table name pubRange: a numeric range id, its title, a description and
 * a sort value, all public @FieldInfo fields.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

/**
 * 发布范围设置类
 */
@TableInfo(tableName = "pubRange")
public class PubRange extends DrabenoEntity {
    private static final long serialVersionUID = 1L;

    public PubRange() {
        super();
    }

    /**
     * Leaves JSON input to the DrabenoEntity constructor.
     */
    public PubRange(JSONObject json) {
        super(json);
    }

    /** 范围id */
    @FieldInfo
    public long range;

    /** 范围名称 */
    @FieldInfo
    public String rangetitle;

    /** 描述 */
    @FieldInfo
    public String description;

    /** 排序 */
    @FieldInfo
    public long sort;
}

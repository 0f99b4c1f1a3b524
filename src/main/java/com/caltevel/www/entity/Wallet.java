/*
 * Holds three wallet amounts as doubles: frozen, withdrawable and cumulative withdrawn. It is
 * built empty or by passing a JSON object to the base entity constructor.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class Wallet extends DrabenoEntity
{
    private static final long serialVersionUID = 1L;
    @DrabenoEntity.FieldInfo
    public double frozen_money; // 冻结金额
    @DrabenoEntity.FieldInfo
    public double takeit_money; // 可提现金额
    @DrabenoEntity.FieldInfo
    public double total_takeit; // 累计提现

    public Wallet()
    {
    }

    public Wallet(JSONObject jsonObject)
    {
        super(jsonObject);
    }
}

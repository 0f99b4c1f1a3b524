/*
 * Card record with every field tagged FieldInfo: card_type, branch_info, bank_name, real_name,
 * card_no, uid, status, update_time and create_time.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import org.json.JSONObject;

public class CardDetail extends DrabenoEntity {

						public CardDetail()
						{
						 super();
						}
						public CardDetail ( JSONObject jsonData )
						{
						 super( jsonData );
						}
						private static final long serialVersionUID = 1L;
						/**
						 * These names differ from CardBin's cardtype and bankname, so the two
						 * classes do not share field names for the same kind of value.
						 */
						@DrabenoEntity.FieldInfo() public int card_type;
						@DrabenoEntity.FieldInfo() public String branch_info;
						@DrabenoEntity.FieldInfo() public String bank_name;
						@DrabenoEntity.FieldInfo() public String real_name;
						@DrabenoEntity.FieldInfo() public String card_no;
						@DrabenoEntity.FieldInfo() public long uid;
						@DrabenoEntity.FieldInfo() public long update_time;
						@DrabenoEntity.FieldInfo() public long create_time;
						@DrabenoEntity.FieldInfo() public int status;




}

/*
 * Describes one price option of the KeywordPrice table as a DrabenoEntity: a long price, a long
 * day count, a long sort value and the display title pricetitle.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@TableInfo(tableName = "KeywordPrice")
public class KeywordPrice extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public KeywordPrice() {
		super();
	}

	public KeywordPrice(JSONObject obj) {
		super(obj);
	}
	
	@FieldInfo
	public long price;
	
	@FieldInfo
	public long day;
	
	@FieldInfo
	public long sort;
	
	@FieldInfo
	public String pricetitle;
	
}

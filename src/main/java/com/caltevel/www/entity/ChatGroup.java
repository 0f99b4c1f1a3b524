/*
 * Group record for the chatGroup table whose ucg_ fields, members and adminuser are tagged
 * FieldInfo; the JSONObject constructor passes its data to DrabenoEntity.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@DrabenoEntity.TableInfo(tableName = "chatGroup")
public class ChatGroup extends DrabenoEntity {

	private static final long serialVersionUID = 1L;

	public ChatGroup() {
		super();
	}

	public ChatGroup(JSONObject jsonData) {
		super(jsonData);
	}

	/**
	 * isSelect has no FieldInfo tag, so it stays outside the tagged set and starts at 0.
	 */
	public int isSelect;

	@DrabenoEntity.FieldInfo()
	public long ucg_id;

	@DrabenoEntity.FieldInfo()
	public String ucg_name;

	@DrabenoEntity.FieldInfo()
	public String ucg_logo;

	@DrabenoEntity.FieldInfo()
	public long ucg_ctime;

	@DrabenoEntity.FieldInfo()
	public String ucg_intro;

	@DrabenoEntity.FieldInfo()
	public String ucg_qrcode;

	@DrabenoEntity.FieldInfo()
	public long ucg_adminid;

	@DrabenoEntity.FieldInfo()
	public String ucg_memberids;

	@DrabenoEntity.FieldInfo()
	public String members;

	@DrabenoEntity.FieldInfo()
	public String adminuser;

}

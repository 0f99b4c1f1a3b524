/*
 * Contact record for the contacts table in which every field except isSelect carries FieldInfo.
 * Most fields are read and written directly, and only nickname and notes also have getter and
 * setter pairs.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;
import com.drabeno.basic.DrabenoEntity.TableInfo;

import org.json.JSONObject;

@DrabenoEntity.TableInfo(tableName = "contacts")
public class Contacts extends DrabenoEntity {

	private static final long serialVersionUID = 1L;

	public Contacts() {
		super();
	}

	public Contacts(JSONObject jsonData) {
		super(jsonData);
	}

	// 是否选中
	public long isSelect;

	@DrabenoEntity.FieldInfo
	public long uid;

	@DrabenoEntity.FieldInfo()
	public String username;

	@DrabenoEntity.FieldInfo()
	public String nickname;

	@DrabenoEntity.FieldInfo()
	public long ctime;

	@DrabenoEntity.FieldInfo()
	public int sex;

	@DrabenoEntity.FieldInfo()
	public String comments;

	@DrabenoEntity.FieldInfo()
	public String firstcharter;

	/**
	 * isbusiness is a String, not a number, so it is compared as text.
	 */
	@DrabenoEntity.FieldInfo()
	public String isbusiness;

	@DrabenoEntity.FieldInfo()
	public long fid;

	@DrabenoEntity.FieldInfo()
	public String head;

	@DrabenoEntity.FieldInfo()
	public int isblacklist;

	@DrabenoEntity.FieldInfo()
	public String shout;

	@DrabenoEntity.FieldInfo()
	public String notes;

	/**
	 * isgroup and usertype are longs, unlike the int flags isblacklist and isLine.
	 */
	@DrabenoEntity.FieldInfo()
	public long isgroup;

	@DrabenoEntity.FieldInfo()
	public long usertype;

	@DrabenoEntity.FieldInfo()
	public int isLine;

	@DrabenoEntity.FieldInfo()
	public int auth_type;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

}

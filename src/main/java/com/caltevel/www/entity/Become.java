/*
 * Form data holder in which only camera and originFile carry FieldInfo; the contact, ID, time and
 * file fields are plain public fields without the tag.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class Become extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	@DrabenoEntity.FieldInfo()
	public String camera;

	public String name;
	public String telephone;
	public File contactPhoto;
	public long range;
	public String IDNumber;
	public String contacts;
	public String startTime;
	public String endTime;
	public String shouchi;
	public int sendVal;
	// 身份证
	public List<File> IDzhengfan;
	// 负责的场地
	public List<File> changdi;
	// 营业执照
	public File yingyezhizhao;
	// 许可证
	public File xukezheng;
	/**
	 * originFile is the only File field carrying the tag.
	 */
	@DrabenoEntity.FieldInfo()
	public File originFile;

	public Become() {
	}

	public Become(JSONObject jsonData) {
		super(jsonData);
	}

}

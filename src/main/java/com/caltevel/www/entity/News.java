/*
 * Plain serializable news item that implements DrabenoEntity_I instead of extending DrabenoEntity,
 * so no field carries FieldInfo and it has no JSONObject constructor.
 */
package com.caltevel.www.entity;

import com.drabeno.contract.DrabenoEntity_I;

import java.io.Serializable;

/**
 * 要闻实体
 */
public class News implements DrabenoEntity_I, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 标题
	 */
	public String title;
	
	/**
	 * 创建时间
	 */
	public long ctime;
	
	/**
	 * 内容
	 */
	public String content;
	
	/**
	 * ID
	 */
	public long id;

	public String userids;
	

}

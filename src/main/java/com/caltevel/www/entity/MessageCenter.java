/*
 * Message-centre row whose five fields are private strings with getters only, so Gson fills them
 * by reflection and other code can read but not change them. create_time and state stay text, so
 * callers parse the milliseconds themselves and compare state as a string, e.g.
 * "1".equals(getState()).
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

/**
 * One row of the message centre, read with Gson from the stored message list.
 * type "1" system, "2" government, other service messages; create_time in milliseconds;
 * state "1" unread.
 */
public class MessageCenter extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public MessageCenter() {
		super();
	}

	@FieldInfo
	private String type;
	@FieldInfo
	private String title;
	@FieldInfo
	private String content;
	@FieldInfo
	private String create_time;
	@FieldInfo
	private String state;

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getState() {
		return state;
	}
}

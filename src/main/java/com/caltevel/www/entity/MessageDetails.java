/*
 * Message detail row of five private string fields with getters only, filled by Gson through
 * reflection. A caller has to allow for empty image_url and url before loading an image or opening
 * a link, and has to parse create_time from text.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;
import com.drabeno.basic.DrabenoEntity.FieldInfo;

/**
 * One message of a message-centre category, read with Gson. create_time in milliseconds;
 * image_url and url may be empty.
 */
public class MessageDetails extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public MessageDetails() {
		super();
	}

	@FieldInfo
	private String title;
	@FieldInfo
	private String content;
	@FieldInfo
	private String create_time;
	@FieldInfo
	private String image_url;
	@FieldInfo
	private String url;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getUrl() {
		return url;
	}
}

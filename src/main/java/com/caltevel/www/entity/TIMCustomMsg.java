package com.caltevel.www.entity;

import com.google.gson.JsonObject;

/**
 * The meaning of body depends on custom_type.
 */
public class TIMCustomMsg {
	// 亲们为了定义双方不同发送的代码normal 1正常红包小 20：超级红包小 5：喊要
	// 后续代码:add 喊主(添加好友推荐) 2：
	//喊身份 5：名片消息
	public int custom_type;//定义不同发送的代码0：正常内容 1：红包 2：角标消息

	/**
	 * A Gson JsonObject, not the org.json type used by the entities.
	 */
	public JsonObject body;
}

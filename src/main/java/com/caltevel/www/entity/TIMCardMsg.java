/*
 * Plain card-message holder: custom_type picks the kind, and the other fields hold display
 * details.
 */
package com.caltevel.www.entity;

/**
 * 名片，喊身份，商品，充值,商家
 */
public class TIMCardMsg {
	// 1喊身份,4商品,7充值，8商家
	public int custom_type;

	// 1喊身份
	public String head;
	public String nickname;
	public String phone;
	public String shopname;
	public String address;

}

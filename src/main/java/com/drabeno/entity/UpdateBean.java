/*
 * Plain holder for four string values, state, msg, data and enforce, each with a getter and setter
 * and no parsing, defaults or validation; every field starts null.
 */
package com.drabeno.entity;

public class UpdateBean {
	private String state;
	private String msg;
	private String data;
	private String enforce;
	public String getData() {
		return data;
	}
	public String getEnforce() {
		return enforce;
	}
	public String getMsg() {
		return msg;
	}
	public String getState() {
		return state;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setEnforce(String enforce) {
		this.enforce = enforce;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setState(String state) {
		this.state = state;
	}
}

/*
 * Pairs a numeric hyhId with a keywords string, with no behavior.
 */
package com.caltevel.www.entity;

public class ChatHyhMsg {
	public long hyhId;
	public String keywords;
}

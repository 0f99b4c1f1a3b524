/*
 * Plain holder of one user's uid, name and logo, with no DrabenoEntity base and no annotations.
 */
package com.caltevel.www.entity;

public class IMChatSummary {
	public long uid;

	public String name;
	
	public String logo;
}

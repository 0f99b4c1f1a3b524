/*
 * Serializable holder for one share's url, text, image url, title and comment.
 */
package cn.sharesdk.onekeyshare;

import java.io.Serializable;

public class ShareModel implements Serializable{
	/**
	 * Fixed id lets serialized instances load across compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	public String url;
	public String text;
	public String imageUrl;
	public String title;
	public String comment;
}

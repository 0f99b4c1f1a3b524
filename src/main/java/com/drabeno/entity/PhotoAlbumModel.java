/*
 * Plain holder for one album with public fields. bitList starts as an empty list, and count is
 * text, so callers convert it themselves before comparing or adding.
 */
package com.drabeno.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.drabeno.contract.DrabenoEntity_I;

/**
 * A photo album (one folder of the media store): name, cover image id and path, the number of
 * images (kept as a string) and the images themselves.
 */
public class PhotoAlbumModel implements DrabenoEntity_I, Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public int bitmap; // 封面图片 id
	public String count;
	public String path; // 封面图片路径
	public List<PhotoItemModel> bitList = new ArrayList<PhotoItemModel>();
}

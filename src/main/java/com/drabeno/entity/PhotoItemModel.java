/*
 * Plain serializable pair of an image id and a path, with no JSON mapping.
 */
package com.drabeno.entity;

import java.io.Serializable;

/**
 * One image of a photo album: its media-store id and file path.
 */
public class PhotoItemModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public int photoID;
	public String path;
}

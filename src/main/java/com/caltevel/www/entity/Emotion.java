/*
 * Unlike the other entities, its two fields carry no FieldInfo and there is no JSONObject
 * constructor, so callers set them directly.
 */
package com.caltevel.www.entity;

import com.drabeno.basic.DrabenoEntity;

/**
 * One emoticon of the face panel: its image resource and its text.
 */
public class Emotion extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Emotion() {
		super();
	}

	public int drawable;
	public String title;
}

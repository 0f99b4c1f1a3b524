/*
 * Serializable holder for one map: getMap returns null until setMap stores one, and afterwards
 * returns that same instance, not a copy.
 */
package com.caltevel.www.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map of extra values in a Bundle (e.g. the request parameters of a web page).
 * The values must themselves be serializable.
 */
public class MapEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}

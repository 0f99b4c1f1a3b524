/*
 * Has only the no-arg constructor and no FieldInfo fields besides id, so targets are built by
 * assigning name, drawable and tag directly.
 */
package com.drabeno.entity;

import com.drabeno.basic.DrabenoEntity;

/**
 * One share target of the share sheet: label, icon and the tag the click handler dispatches on.
 */
public class Share extends DrabenoEntity {
	private static final long serialVersionUID = 1L;

	public Share() {
		super();
	}

	public String name;
	public int drawable;
	public String tag;
}

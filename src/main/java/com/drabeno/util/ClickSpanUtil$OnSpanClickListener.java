package com.drabeno.util;

/**
 * Callback that receives the clicked object.
 */
public interface ClickSpanUtil$OnSpanClickListener{
	public void spanClickListener(Object object);
}

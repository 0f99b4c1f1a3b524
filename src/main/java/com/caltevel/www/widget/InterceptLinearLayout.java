/*
 * A LinearLayout that consumes every touch event it receives.
 */
package com.caltevel.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The insert bar above the rich-text editor: it takes every touch inside it for itself, so a tap
 * on the bar never reaches the editor underneath or moves its cursor.
 */
public class InterceptLinearLayout extends LinearLayout {

	public InterceptLinearLayout(Context context) {
		super(context);
	}

	public InterceptLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The parent still handles the event, but returning true claims the whole gesture, so the
		// later move and up events come here and not to the views beneath.
		super.onTouchEvent(event);
		return true;
	}
}

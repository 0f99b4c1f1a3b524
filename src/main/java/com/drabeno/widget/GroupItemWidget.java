/*
 * Horizontal, clickable, vertically centred row with one label that takes all its width. The label
 * comes from android:text in the layout, either as a string resource or as literal text, and a()
 * changes it later.
 */
package com.drabeno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A clickable row of a settings-style group: one label, taken from android:text in the layout and
 * changed with a(String).
 */
public class GroupItemWidget extends LinearLayout {

	private TextView labelView;

	public GroupItemWidget(Context context) {
		super(context);
		init(context, null);
	}

	public GroupItemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		labelView = new TextView(context);
		if (attrs != null) {
			// A resource id is looked up first; 0 means no resource, and the literal text is used
			// instead.
			int textRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
			labelView.setText(textRes != 0 ? context.getString(textRes)
					: attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
		}
		// Width 0 with weight 1 makes the label fill the rest of the row.
		addView(labelView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/** Sets the label; returns the row so a listener can be set in the same statement. */
	public GroupItemWidget a(String label) {
		// Works only after init, which runs in both constructors.
		labelView.setText(label);
		return this;
	}
}

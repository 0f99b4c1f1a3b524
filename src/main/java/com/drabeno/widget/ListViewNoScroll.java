/*
 * ListView that measures itself to the full height of all its rows, so it can sit inside a
 * ScrollView without scrolling on its own.
 */
package com.drabeno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that is as tall as all its rows, for lists inside a ScrollView; it never scrolls
 * itself.
 */
public class ListViewNoScroll extends ListView {

	public ListViewNoScroll(Context context) {
		super(context);
	}

	public ListViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest height a measure spec can carry, so every row is measured and laid out.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The AT_MOST height lets the list size itself to all its rows while its width follows the
		// parent's spec.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

/*
 * A GridView measured with the parent's width spec but with a height spec built from fixed size
 * and mode values, so the parent's own height constraint is replaced.
 */
package com.caltevel.www.widget;

import android.view.View;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView
{
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(536870911, -2147483648));
	}

	protected ExpandableHeightGridView()
	{
		super(null);
	}
}

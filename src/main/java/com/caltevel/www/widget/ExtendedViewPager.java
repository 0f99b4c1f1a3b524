/*
 * A ViewPager whose child-scroll check hands a TouchImageView's case to its canScrollHorizontal
 * with the negated dx. The pager thus leaves horizontal drags to the image while the image can
 * still move. All other views use the default check.
 */
package com.caltevel.www.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用于解决ViewPager里面嵌套TouchImageView可左右滑动查看图片
 * 
 */
public class ExtendedViewPager extends ViewPager {
	public ExtendedViewPager(Context context) {
		super(context);
	}
	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchImageView) {
			return ((TouchImageView) v).canScrollHorizontal(-dx);
		} else {
			return super.canScroll(v, checkV, dx, x, y);
		}
	}
}

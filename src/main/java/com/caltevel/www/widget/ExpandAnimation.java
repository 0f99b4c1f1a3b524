/*
 * Slides a view in a RelativeLayout by animating its bottom margin. The direction is fixed at
 * construction: a margin of 0 animates toward minus the view's height, and any other margin
 * animates back to 0. The view is made visible at once and set to GONE at the end if it was
 * visible at the start.
 */
package com.caltevel.www.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class ExpandAnimation extends Animation
{
	private View view;
	private RelativeLayout.LayoutParams layoutParams;
	private int originalMargin;
	private int targetMargin;
	private boolean wasVisible = false;
	private boolean finished = false;

	public ExpandAnimation(View view, int duration)
	{
		setDuration(duration);
		this.view = view;
		layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		wasVisible = view.getVisibility() == View.VISIBLE;
		originalMargin = layoutParams.bottomMargin;
		targetMargin = originalMargin == 0 ? -view.getHeight() : 0;
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f)
		{
			// Linear step between the margins: going from 0 toward -200, time 0.5 gives -100.
			layoutParams.bottomMargin = originalMargin + (int) ((targetMargin - originalMargin) * interpolatedTime);
			view.requestLayout();
		} else
		{
			// The final frame can be applied more than once; the flag makes the snap to the target
			// and the hide run a single time.
			if (!finished)
			{
				layoutParams.bottomMargin = targetMargin;
				view.requestLayout();
				if (wasVisible)
				{
					view.setVisibility(View.GONE);
				}
				finished = true;
			}
		}
	}
}

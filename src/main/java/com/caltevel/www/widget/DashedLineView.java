/*
 * A view that strokes a horizontal dashed line along its top edge across its measured width. The
 * constructor reads the line color from the dashedline styleable and prepares the paint and dash
 * effect once. onDraw only extends the path and draws it.
 */
package com.caltevel.www.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.caltevel.www.R;
import com.caltevel.www.utils.CUtil;

public class DashedLineView extends View
{
	private Paint paint = null;
	private Path path = null;
	private PathEffect pathEffect = null;

	public DashedLineView(Context context)
	{
		this(context, null);
	}

	public DashedLineView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Index 0 of the styled array holds the color, which falls back to black when unset; the
		// array is recycled right after this single read.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.dashedline);
		int lineColor = typedArray.getColor(0, Color.BLACK);
		typedArray.recycle();
		paint = new Paint();
		path = new Path();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(lineColor);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(CUtil.dip2px(getContext(), 2.0F));
		// Dash pattern of on 5, off 2, on 5, off 2 with a phase of 1; each value, and the 2-unit
		// stroke width, is passed through CUtil.dip2px.
		float[] intervals = { CUtil.dip2px(getContext(), 5.0F), CUtil.dip2px(getContext(), 2.0F), CUtil.dip2px(getContext(), 5.0F), CUtil.dip2px(getContext(), 2.0F) };
		pathEffect = new DashPathEffect(intervals, CUtil.dip2px(getContext(), 1.0F));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		path.moveTo(0, 0);
		path.lineTo(getMeasuredWidth(), 0);
		paint.setPathEffect(pathEffect);
		canvas.drawPath(path, paint);
	}
}

package com.drabeno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drabeno.util.IOUtil;
import com.drabeno.util.StringUtil;

/**
 * Image view that loads URLs through the IOUtil cache and clips its drawing to rounded corners.
 */
public  class RemoteImageView  extends ImageView{

	private static int defaultloadMode = 3;
	Context context;

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
	}

	public RemoteImageView(Context context) {
		super(context);
		this.context = context;
		paint = new Paint();
	}

	private Paint paint;

	/**
	 * @param url
	 * @param toSdcard
	 * @param nowifi
     */
	public void loadImage(String url, boolean toSdcard, boolean nowifi) {
		// Both flags are dropped: toSdcard becomes false and nowifi is ignored.
		loadImageWithListener(url, toSdcard, false, null);
	}

	/**
	 * @param toSdcard
	 * @param setBitmap 更新bitmap
	 */
	public void loadImageWithListener(String url, final boolean toSdcard, boolean nowifi, final RemoteImageView$setBitmapListener setBitmap) {
		// Empty URLs are ignored, so the view keeps whatever image it already had.
		if (!StringUtil.isEmpty(url)) {
			RemoteImageView$1 handler = new RemoteImageView$1(this, setBitmap);
			IOUtil.cacheUrl(url, toSdcard, new RemoteImageView$2(this, handler));
		}
	}
	
	public void loadImageWithHandler(String url,boolean toSdcard,boolean nowifi,final RemoteImageView$setBitmapListener setBitmap){
		if (!StringUtil.isEmpty(url)) {
			RemoteImageView$3 handler = new RemoteImageView$3(this, setBitmap);
			IOUtil.cacheUrl(url, toSdcard, new RemoteImageView$4(this, handler));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		final Path path = new Path();
		int w = getWidth();
		int h = getHeight();
		// Corner radius is 14 px, not density-scaled, so corners look smaller on denser screens.
		path.addRoundRect(new RectF(0, 0, w, h), 14, 14, Path.Direction.CW);
		// The clip must be set before super.onDraw, or the image draws with square corners.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}

	public void setImageUrl(String url) {
		loadImageWithListener(url, false, false, null);
	}

}

/*
 * Draws an ImageView clipped to rounded corners and fills it from a URL. loadImageWithListener
 * hands the URL to IOUtil.cacheUrl. CacheListener turns the result into a Message for a
 * LoadHandler, which opens the returned string as a local file with Picasso and then tells the
 * optional setBitmapListener.
 */
package com.drabeno.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.caltevel.www.R;
import com.drabeno.util.IOUtil;
import com.drabeno.util.StringUtil;
import com.drabeno.util.ThreadUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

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
		// Loads without a listener.
		loadImageWithListener(url, toSdcard, false, null);
	}

	/**
	 * @param toSdcard
	 * @param setBitmap 更新bitmap
	 */
	public void loadImageWithListener(String url, final boolean toSdcard, boolean nowifi, final setBitmapListener setBitmap) {
		// An empty URL is ignored, and the current image is kept.
		if (!StringUtil.isEmpty(url)) {
			// The Handler is bound to the calling thread's Looper, so this must be called from a
			// thread that has one, normally the UI thread, where Picasso then loads into the view.
			LoadHandler handler = new LoadHandler(this, setBitmap);
			IOUtil.cacheUrl(url, toSdcard, new CacheListener(this, handler));
		}
	}
	
	public void loadImageWithHandler(String url,boolean toSdcard,boolean nowifi,final setBitmapListener setBitmap){
		if (!StringUtil.isEmpty(url)) {
			LoadHandler handler = new LoadHandler(this, setBitmap);
			IOUtil.cacheUrl(url, toSdcard, new CacheListener(this, handler));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		final Path path = new Path();
		int w = getWidth();
		int h = getHeight();
		// A 14 px corner radius on the view bounds. Clipping before super.onDraw keeps the whole
		// image inside the rounded shape.
		path.addRoundRect(new RectF(0, 0, w, h), 14, 14, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}

	public void setImageUrl(String url) {
		loadImageWithListener(url, false, false, null);
	}

	static class LoadHandler extends Handler {
		final RemoteImageView view;
		private final setBitmapListener setBitmap;

		LoadHandler(RemoteImageView view, setBitmapListener listener) {
			this.view = view;
			this.setBitmap = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				Object result = msg.obj;
				// obj is null when caching did not complete, and then nothing is loaded or
				// reported.
				if ((result != null) && ((result instanceof String))) {
					// arg2 marks a remote cache type; both branches load the file the same way.
					if (msg.arg2 == 1) {
						Picasso.with(this.view.context)
								.load(new File(result.toString()))
								.error(R.mipmap.webicon)
								.config(Bitmap.Config.RGB_565)
								.into(this.view);
					} else {
						Picasso.with(this.view.context)
								.load(new File(result.toString()))
								.error(R.mipmap.webicon)
								.config(Bitmap.Config.RGB_565)
								.into(this.view);
					}
					// The listener is given the file path once the Picasso request has been
					// started, not when the bitmap arrives.
					if (this.setBitmap != null)
						this.setBitmap.onBitmapLoaded(result.toString());
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	static class CacheListener implements IOUtil.CacheCompleteListener {
		final RemoteImageView view;
		private final Handler handler;

		CacheListener(RemoteImageView view, Handler handler) {
			this.view = view;
			this.handler = handler;
		}

		@Override
		public void onCacheComplete(String url, boolean complete, String type, Object extra) {
			try {
				// A "remote" type sends the flag 1, and any other or empty type sends 0. The URL
				// is sent only when complete is true.
				if ((!TextUtils.isEmpty(type)) && ("remote".equalsIgnoreCase(type))) {
					Message msg = ThreadUtil.obtainMessage(0, 1, (complete ? url : null));
					this.handler.sendMessage(msg);
				} else {
					Message msg = ThreadUtil.obtainMessage(0, 0, (complete ? url : null));
					this.handler.sendMessage(msg);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	public abstract interface setBitmapListener {
		public abstract void onBitmapLoaded(String path);
	}

}

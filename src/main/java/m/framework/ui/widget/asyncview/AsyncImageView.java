/*
 * Image view that gets its bitmap delivered through a and shows it on a later message. a runs the
 * bitmap through the optional listener, then packs url and bitmap into message what 1. It hands
 * that, a random value 0–299 and this view to UIHandler.a. handleMessage shows the bitmap only if
 * it is non-null and its url still matches the view's url; otherwise it shows errorResId.
 */
package m.framework.ui.widget.asyncview;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.Random;

import m.framework.utils.UIHandler;

public class AsyncImageView extends ImageView implements Handler.Callback,
		AsyncView, BitmapCallback {

	private String url;

	private int errorResId;

	private OnImageGotListener listener;

	private final static Random random = new Random();

	protected AsyncImageView() {
		super(null);
	}

	@Override
	public void a(String url, Bitmap bitmap) {
		if (listener != null) {
			// The listener may replace the bitmap or return null; SimpleOnImageGotListener returns
			// null when the url does not match.
			bitmap = listener.a(this, bitmap, url);
		}
		Message message = new Message();
		message.what = 1;
		message.obj = new Object[] { url, bitmap };
		UIHandler.a(message, random.nextInt(300), this);
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			Object u = ((Object[]) msg.obj)[0];
			Object image = ((Object[]) msg.obj)[1];
			// Guards against stale results: if the view's url changed after loading began, the old
			// image is not shown and errorResId is set.
			if (image != null && u != null && u.equals(url)) {
				setImageBitmap((Bitmap) image);
			} else {
				setImageResource(errorResId);
			}
		}
		// Returning false reports the message as not fully handled to the Handler.
		return false;
	}

	public void setOnImageGotListener(OnImageGotListener listener) {
		this.listener = listener;
	}
	
}

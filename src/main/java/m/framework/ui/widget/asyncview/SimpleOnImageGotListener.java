/*
 * Shared, stateless listener that passes the bitmap through only when url is non-blank and equals
 * the view's current url. Otherwise it returns null, and AsyncImageView then shows its error
 * resource.
 */
package m.framework.ui.widget.asyncview;

import android.graphics.Bitmap;

public class SimpleOnImageGotListener implements OnImageGotListener {
	
	public static final SimpleOnImageGotListener INSTANCE = new SimpleOnImageGotListener();

	private SimpleOnImageGotListener() {

	}

	@Override
	public Bitmap a(AsyncView image, Bitmap bitmap, String url) {
		// A blank url such as "  " fails trim().length() > 0 and yields null.
		if (url != null && url.trim().length() > 0 && url.equals(image.getUrl())) {
			return bitmap;
		}
		return null;
	}
}

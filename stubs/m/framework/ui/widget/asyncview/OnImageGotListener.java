// Stand-in, in this project, for the m.framework utility library (ShareSDK): may change or drop a
// loaded image before its view shows it.
package m.framework.ui.widget.asyncview;

import android.graphics.Bitmap;

public interface OnImageGotListener {

    Bitmap a(AsyncView view, Bitmap bitmap, String url);
}

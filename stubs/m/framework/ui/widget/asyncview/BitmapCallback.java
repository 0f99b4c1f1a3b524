// Stand-in, in this project, for the m.framework utility library (ShareSDK): receives a loaded image.
package m.framework.ui.widget.asyncview;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void a(String url, Bitmap bitmap);
}

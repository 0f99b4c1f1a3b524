// Stand-in, in this project, for the m.framework utility library (ShareSDK): runs messages on the UI thread.
package m.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class UIHandler {

    private static Handler handler;

    private UIHandler() {
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** Hands msg to callback.handleMessage on the main thread after delayMillis; true if queued. */
    public static boolean a(final Message msg, int delayMillis, final Handler.Callback callback) {
        if (msg == null || callback == null) {
            return false;
        }
        return handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.handleMessage(msg);
            }
        }, Math.max(0, delayMillis));
    }
}

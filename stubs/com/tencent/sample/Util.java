// Stand-in, in this project, for the QQ/WeChat sample helpers (com.tencent.sample).
package com.tencent.sample;

import android.app.Activity;
import android.widget.Toast;

public final class Util {
    private Util() {
    }

    /** Shows the message as a short Android toast, on the activity's UI thread. */
    public static void toastMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}

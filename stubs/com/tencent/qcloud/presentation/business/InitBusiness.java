// Stand-in for the Tencent cloud IM demo presentation library: IM set-up entry point.
package com.tencent.qcloud.presentation.business;

import android.content.Context;

import com.tencent.TIMManager;

public class InitBusiness {
    private InitBusiness() {
    }

    /** Records the IM set-up (context and log level) in TIMManager. */
    public static void start(Context context, int logLevel) {
        TIMManager.getInstance().init(context, logLevel);
    }
}

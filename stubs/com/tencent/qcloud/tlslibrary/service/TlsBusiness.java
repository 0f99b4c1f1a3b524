// Stand-in for the Tencent cloud IM sign-in (TLS) library: set-up entry point.
package com.tencent.qcloud.tlslibrary.service;

import android.content.Context;

public class TlsBusiness {
    private static Context context;

    private TlsBusiness() {
    }

    public static synchronized void init(Context ctx) {
        context = ctx;
    }

    public static synchronized boolean isInitialized() {
        return context != null;
    }
}

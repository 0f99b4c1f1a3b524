// Stand-in, in this project, for the QQ SDK (com.tencent.tauth): QQ / QZone sharing.
// QQ is not present: each share is recorded and its listener is answered only when a test hands
// an answer in, either directly (complete/cancel/error below) or through an activity-result
// intent carrying EXTRA_ANSWER that the app forwards to onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {
    /** Result-intent extras read by onActivityResultData. */
    public static final String EXTRA_ANSWER = "tauth.standin.answer"; // "complete" | "cancel" | "error"
    public static final String EXTRA_RESPONSE = "tauth.standin.response"; // String, for complete
    public static final String EXTRA_ERROR_CODE = "tauth.standin.errorCode"; // int, for error
    public static final String EXTRA_ERROR_MESSAGE = "tauth.standin.errorMessage"; // String, for error

    /** One recorded share. */
    public static final class Share {
        public final String target; // "qq" or "qzone"
        public final String appId;
        public final Activity activity;
        public final Bundle params;
        public final IUiListener listener;
        boolean answered;

        Share(String target, String appId, Activity activity, Bundle params, IUiListener listener) {
            this.target = target;
            this.appId = appId;
            this.activity = activity;
            this.params = params;
            this.listener = listener;
        }

        public boolean isAnswered() {
            return answered;
        }

        @Override
        public String toString() {
            return "Share{target=" + target + ", appId=" + appId + ", params=" + params
                    + ", answered=" + answered + "}";
        }
    }

    private static final List<Share> SHARES = new ArrayList<>();

    private final String appId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        record("qq", activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        record("qzone", activity, params, listener);
    }

    /**
     * Both share calls only record the share here: no QQ app or web share page is started, unlike
     * the QQ SDK, where shareToQQ and shareToQzone hand the share to QQ to carry out.
     */
    private void record(String target, Activity activity, Bundle params, IUiListener listener) {
        Share share = new Share(target, appId, activity,
                params == null ? new Bundle() : new Bundle(params), listener);
        synchronized (Tencent.class) {
            SHARES.add(share);
        }
    }

    /**
     * Hands an activity result to the listener when it carries an answer (EXTRA_ANSWER);
     * returns false and calls nothing otherwise.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        // requestCode and resultCode are ignored here, so any intent with EXTRA_ANSWER reaches the
        // listener, unlike the QQ SDK, which matches the result to a share by its request code.
        if (data == null || listener == null || !data.hasExtra(EXTRA_ANSWER)) {
            return false;
        }
        String answer = data.getStringExtra(EXTRA_ANSWER);
        if ("complete".equals(answer)) {
            listener.onComplete(data.getStringExtra(EXTRA_RESPONSE));
        } else if ("cancel".equals(answer)) {
            listener.onCancel();
        } else if ("error".equals(answer)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1),
                    data.getStringExtra(EXTRA_ERROR_MESSAGE), null));
        } else {
            return false;
        }
        Share pending = lastPending();
        if (pending != null && pending.listener == listener) {
            pending.answered = true;
        }
        return true;
    }

    // ---- test hooks ----

    /** Every share so far, oldest first. */
    public static synchronized List<Share> shares() {
        return Collections.unmodifiableList(new ArrayList<>(SHARES));
    }

    /** The last share, or null. */
    public static synchronized Share lastShare() {
        return SHARES.isEmpty() ? null : SHARES.get(SHARES.size() - 1);
    }

    public static synchronized void reset() {
        SHARES.clear();
    }

    /** Answers the last unanswered share with onComplete(response); false when none waits. */
    public static boolean complete(Object response) {
        Share share = takePending();
        if (share == null) {
            return false;
        }
        share.listener.onComplete(response);
        return true;
    }

    /** Answers the last unanswered share with onCancel(); false when none waits. */
    public static boolean cancel() {
        Share share = takePending();
        if (share == null) {
            return false;
        }
        share.listener.onCancel();
        return true;
    }

    /** Answers the last unanswered share with onError(error); false when none waits. */
    public static boolean error(UiError error) {
        Share share = takePending();
        if (share == null) {
            return false;
        }
        share.listener.onError(error);
        return true;
    }

    private static synchronized Share lastPending() {
        for (int i = SHARES.size() - 1; i >= 0; i--) {
            Share s = SHARES.get(i);
            if (!s.answered && s.listener != null) {
                return s;
            }
        }
        return null;
    }

    private static synchronized Share takePending() {
        Share s = lastPending();
        if (s != null) {
            s.answered = true;
        }
        return s;
    }
}

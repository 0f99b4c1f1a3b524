// Stand-in, in this project, for the WeChat SDK (com.tencent.mm.sdk): makes IWXAPI handles.
// WeChat is not present: requests are only recorded, and answers come only from a test, which
// writes one into an intent with answer(...) and hands that intent to handleIntent (for example by
// starting the app's WeChat entry activity with it). A pay answer is always a failure.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {
    static final String EXTRA_TYPE = "wx.standin.resp.type";
    static final String EXTRA_ERR_CODE = "wx.standin.resp.errCode";
    static final String EXTRA_ERR_STR = "wx.standin.resp.errStr";
    static final String EXTRA_TRANSACTION = "wx.standin.resp.transaction";
    static final String EXTRA_CODE = "wx.standin.resp.code";

    private static final List<BaseReq> SENT = new ArrayList<>();
    private static final List<String> REGISTERED = new ArrayList<>();

    private WXAPIFactory() {
    }

    /** Does not touch the context (callers create the handle from field initializers). */
    public static IWXAPI createWXAPI(Context context, String appId) {
        // The context is never read and the handle only stores appId, whereas the WeChat SDK's
        // handle talks to the installed WeChat app.
        return new Api(appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored in this stub; in the WeChat SDK it decides whether WeChat's
        // app signature is checked.
        return new Api(appId);
    }

    // ---- test hooks ----

    /** Every request sent through any handle, oldest first. */
    public static synchronized List<BaseReq> sentRequests() {
        return Collections.unmodifiableList(new ArrayList<>(SENT));
    }

    /** The last request sent, or null. */
    public static synchronized BaseReq lastRequest() {
        return SENT.isEmpty() ? null : SENT.get(SENT.size() - 1);
    }

    /** Every app id passed to registerApp, oldest first. */
    public static synchronized List<String> registeredAppIds() {
        return Collections.unmodifiableList(new ArrayList<>(REGISTERED));
    }

    public static synchronized void reset() {
        SENT.clear();
        REGISTERED.clear();
    }

    /**
     * Writes an answer into the intent so that handleIntent(intent, handler) hands it to
     * handler.onResp. Use SendAuth.Resp (with code) for sign-in, SendMessageToWX.Resp for a share,
     * PayResp for a pay answer (whose errCode is made non-zero: pay never succeeds).
     */
    public static Intent answer(Intent intent, BaseResp resp) {
        intent.putExtra(EXTRA_TYPE, resp.getType());
        intent.putExtra(EXTRA_ERR_CODE, payFailure(resp.getType(), resp.errCode));
        intent.putExtra(EXTRA_ERR_STR, resp.errStr);
        intent.putExtra(EXTRA_TRANSACTION, resp.transaction);
        if (resp instanceof SendAuth.Resp) {
            intent.putExtra(EXTRA_CODE, ((SendAuth.Resp) resp).code);
        }
        return intent;
    }

    /** Shortcut: a sign-in answer with the given result and code. */
    public static Intent answerSignIn(Intent intent, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        return answer(intent, resp);
    }

    /** Shortcut: a share answer with the given result. */
    public static Intent answerShare(Intent intent, int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return answer(intent, resp);
    }

    static int payFailure(int type, int errCode) {
        return type == BaseResp.TYPE_PAY && errCode == BaseResp.ErrCode.ERR_OK
                ? BaseResp.ErrCode.ERR_COMM : errCode;
    }

    static BaseResp readAnswer(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return null;
        }
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        BaseResp resp;
        if (type == BaseResp.TYPE_SHARE) {
            resp = new SendMessageToWX.Resp();
        } else if (type == BaseResp.TYPE_PAY) {
            resp = new PayResp();
        } else if (type == BaseResp.TYPE_SIGN_IN) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            resp = auth;
        } else {
            return null;
        }
        resp.errCode = payFailure(type, intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM));
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        return resp;
    }

    private static final class Api implements IWXAPI {
        private String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            synchronized (WXAPIFactory.class) {
                REGISTERED.add(id);
            }
            appId = id;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // This only records a non-null request and returns true, whereas the WeChat SDK hands
            // the request to the WeChat app, which later answers through handleIntent.
            if (req == null) {
                return false;
            }
            synchronized (WXAPIFactory.class) {
                SENT.add(req);
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only this stub's own extras are read, not the data WeChat puts in its intent, so an
            // answer from WeChat itself gives false.
            BaseResp resp = readAnswer(intent);
            if (resp == null || handler == null) {
                return false;
            }
            handler.onResp(resp);
            return true;
        }

        @Override
        public String toString() {
            return "IWXAPI{appId=" + appId + "}";
        }
    }
}

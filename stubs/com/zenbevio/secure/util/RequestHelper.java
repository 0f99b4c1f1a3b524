// Stand-in, in this project, for the payment SDK (com.zenbevio.secure): builds payment requests.
package com.zenbevio.secure.util;

import android.content.Context;

import com.zenbevio.secure.model.PayOrder;
import com.zenbevio.secure.pay.TransType;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class RequestHelper {

    private RequestHelper() {
    }

    /** Fields every request carries: the calling app, the platform and the time. */
    public static JSONObject createBaseRequest(Context context, PayOrder order) {
        JSONObject request = new JSONObject();
        try {
            request.put("pkg_name", context == null ? "" : context.getPackageName());
            request.put("platform", "android");
            request.put("time_stamp", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return request;
    }

    /** Marks the request with its kind; returns the same object. */
    public static JSONObject buildRequest(JSONObject request, PayOrder order, TransType type) {
        try {
            request.put("transcode", type.name());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return request;
    }
}

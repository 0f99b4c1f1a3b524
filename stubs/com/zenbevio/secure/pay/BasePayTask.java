// Stand-in, in this project, for the payment SDK (com.zenbevio.secure): base of the pay tasks.
// The subclass builds the request in doInBackground; there is no payment service behind this
// stand-in, so every run is answered unpaid: it ends in onPayResponse with a failure code and
// never in onSuccessResult.
package com.zenbevio.secure.pay;

import android.content.Context;
import android.os.AsyncTask;

import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.model.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePayTask extends AsyncTask<Object, Void, Object> {

    /** Answer code of a payment that was not made. */
    public static final String CODE_NOT_PAID = "1005";

    protected Context context;
    protected PayManager payManager;
    protected int macUpdate;
    protected String versionUpdate;

    public BasePayTask(Context context, PayInfo payInfo, int macUpdate) {
        this.context = context;
        this.payManager = new PayManager(payInfo);
        this.macUpdate = macUpdate;
    }

    public BasePayTask(Context context, PayInfo payInfo, String versionUpdate) {
        this.context = context;
        this.payManager = new PayManager(payInfo);
        this.versionUpdate = versionUpdate;
    }

    public PayManager getPayManager() {
        return payManager;
    }

    @Override
    protected void onPostExecute(Object request) {
        JSONObject response = new JSONObject();
        String message = request instanceof JSONObject
                ? "payment not made: no payment service"
                : "payment not made: no request";
        try {
            response.put("ret_code", CODE_NOT_PAID);
            response.put("ret_msg", message);
            response.put("result_pay", "FAILURE");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        onPayResponse(response, CODE_NOT_PAID, message);
    }

    /** The payment went through. */
    public void onSuccessResult(JSONObject m) {
        payManager.sendResult(new PayResult(m.toString()));
    }

    /** The payment did not go through (or needs more from the user). */
    public void onPayResponse(JSONObject m, String resultCode, String resultMsg) {
        payManager.sendResult(new PayResult(m.toString()));
    }
}

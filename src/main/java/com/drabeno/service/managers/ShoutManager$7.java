/*
 * Turns a single-record reply into a Bill for OnGetOneDone. Success needs both "state" 1 and a
 * "data" object. A reply without "data" fails with data_error, another state fails with the
 * reply's "msg", and transport, status and parse errors fail with code "-1" and the data_error
 * text.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.http.Response;
import com.caltevel.www.entity.Bill;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ShoutManager$7 extends AsyncHttpResponseHandler {
    private final OnAsynGetOneListener listener;
    final ShoutManager manager;

    ShoutManager$7(final ShoutManager manager, final OnAsynGetOneListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(final int n, final Header[] array, final byte[] array2, final Throwable t) {
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(final int n, final Header[] array, final byte[] array2) {
        if (n != 200) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            return;
        }
        try {
            final JSONObject jsonObject = new Response(new String(array2)).getJSONObject();
            if (jsonObject.getInt("state") == 1) {
                JSONObject jsonObject2 = null;
                // has is true for "data": null too, and getJSONObject then throws, so that case
                // reaches the catch rather than the null branch.
                if (jsonObject.has("data")) {
                    jsonObject2 = jsonObject.getJSONObject("data");
                }
                if (jsonObject2 != null) {
                    this.listener.OnGetOneDone(new Bill(jsonObject2));
                    return;
                }
                // Reached only when "data" is absent, as in {"state":1}; the listener is told
                // data_error instead of receiving a null Bill.
                if (this.listener != null) {
                    this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
                }
            }
            else if (this.listener != null) {
                this.listener.OnAsynRequestFail("-1", jsonObject.getString("msg"));
            }
        }
        catch (Exception ex) {
            // Also catches errors from the Bill constructor and from the listener's callback.
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        }
    }
}

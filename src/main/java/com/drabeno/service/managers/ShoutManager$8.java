/*
 * Handles a single-record reply by building a Bill from the JSON "data" object and passing it to
 * OnGetOneDone. A missing "data" fails with data_error, and a "state" other than 1 fails with the
 * reply's "msg". Transport errors, non-200 statuses and parse errors fail with code "-1" and the
 * data_error text. Whenever the Response wrapping the body was created, it is released after
 * parsing.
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

class ShoutManager$8 extends AsyncHttpResponseHandler {
    private OnAsynGetOneListener listener;

    /**
     * Takes only the listener; no manager reference is kept.
     */
    ShoutManager$8(final OnAsynGetOneListener listener) {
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
        // Any status but 200 fails before the body is read.
        if (n != 200) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            return;
        }
        Response response = null;
        try {
            response = new Response(new String(array2));
            final JSONObject result = response.getJSONObject();
            if (result.getInt("state") == 1) {
                // {"state":1} without "data" goes to the data_error branch below; "data": null
                // makes getJSONObject throw and reaches the catch instead.
                final JSONObject jsonObject = result.has("data") ? result.getJSONObject("data") : null;
                if (jsonObject != null) {
                    this.listener.OnGetOneDone(new Bill(jsonObject));
                } else if (this.listener != null) {
                    this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
                }
            } else if (this.listener != null) {
                this.listener.OnAsynRequestFail("-1", result.getString("msg"));
            }
        } catch (Exception ex) {
            // Also catches errors from the Bill constructor and a missing "msg".
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        } finally {
            // the response is released whatever the outcome
            if (response != null) {
                try {
                    response.release();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }
}

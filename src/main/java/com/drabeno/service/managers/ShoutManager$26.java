/*
 * Turns the HTTP reply of one request into a callback on the listener. The body is read as JSON; a
 * "state" of 1 delivers the "data" object, and any other state fails with the reply's "msg".
 * Transport errors, statuses other than 200 and parse errors fail with code "-1" and the
 * data_error text.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetJsonObjectListener;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ShoutManager$26 extends AsyncHttpResponseHandler {
    private final OnAsynGetJsonObjectListener listener;
    final ShoutManager manager;

    ShoutManager$26(final ShoutManager manager, final OnAsynGetJsonObjectListener listener) {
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
        // Other 2xx codes, such as 204, count as failures too.
        if (n != 200) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            return;
        }
        Response response = null;
        try {
            response = new Response(new String(array2));
            final JSONObject result = response.getJSONObject();
            if (result.getInt("state") == 1) {
                // {"state":1} with no "data" passes null to the listener; a JSON null under "data"
                // makes getJSONObject throw and ends in the catch.
                final JSONObject jsonObject = result.has("data") ? result.getJSONObject("data") : null;
                this.listener.OnGetJsonObjectDone(jsonObject);
            } else if (this.listener != null) {
                this.listener.OnAsynRequestFail("-1", result.getString("msg"));
            }
        } catch (Exception ex3) {
            // Reached for a missing or non-numeric "state", a missing "msg", a null body, or an
            // exception thrown from the listener's own callback.
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        } finally {
            // the response is released whatever the outcome
            if (response != null) {
                try {
                    response.release();
                } catch (Exception ex5) {
                    ex5.printStackTrace();
                }
            }
        }
    }
}

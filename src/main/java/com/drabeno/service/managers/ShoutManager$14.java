/*
 * Converts an asynchronous insert reply into a listener callback. A 200 response whose JSON
 * "state" equals 1 yields onInsertDone("1"). A different state yields OnAsynRequestFail("-1") with
 * the server's "msg". Network errors, non-200 codes and parse errors yield the same failure call
 * with the data_error string resource instead.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ShoutManager$14 extends AsyncHttpResponseHandler {
    /**
     * Receives the result; onSuccess checks it for null only before relaying the server's msg.
     */
    private DrabenoManager_I.OnAsynInsertListener listener;

    ShoutManager$14(DrabenoManager_I.OnAsynInsertListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Network or HTTP error: the generic error string is reported and the library's details
        // are dropped.
        listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Success requires exactly 200; every other code goes to the else branch.
        if (statusCode == 200) {
            Response response = null;
            try {
                // The body is decoded with the platform default charset.
                response = new Response(new String(responseBody));
                JSONObject json = response.getJSONObject();
                // A reply like {"state":2,"msg":"..."} forwards that msg; a missing "state" key
                // throws into the catch.
                if (json.getInt("state") != 1) {
                    if (listener != null)
                        listener.OnAsynRequestFail("-1", json.getString("msg"));
                    return;
                }
                listener.onInsertDone("1");
            } catch (Exception e) {
                // Any parse failure, such as a missing "msg", reports the generic error text.
                listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            } finally {
                // Skipped when the Response constructor threw. It still runs after the early
                // return, and release errors are printed only.
                if (response != null) {
                    try {
                        response.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        }
    }
}

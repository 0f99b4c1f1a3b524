/*
 * Reports the outcome of one asynchronous request to a listener that must not be null: "1" with an
 * empty message on success, "-1" otherwise. The message on a transport or parse failure is a fixed
 * literal, not a string resource.
 */
package com.drabeno.service.managers;

import com.drabeno.contract.DrabenoManager_I.OnAsynRequestFailListener;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class UserManager$19 extends AsyncHttpResponseHandler {
    final UserManager manager;
    private final OnAsynRequestFailListener listener;

    UserManager$19(UserManager manager, OnAsynRequestFailListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.listener.OnAsynRequestFail("-1", "申请出错,请重试");
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Response response = null;
        try {
            response = new Response(new String(responseBody));
            JSONObject object = response.getJSONObject();
            // Any state other than 1 forwards the server's "msg"; a reply lacking "state" or "msg"
            // throws into the catch and gets the literal message.
            if (object.getInt("state") != 1) {
                this.listener.OnAsynRequestFail("-1", object.getString("msg"));
            } else {
                this.listener.OnAsynRequestFail("1", "");
            }
        } catch (Exception e) {
            this.listener.OnAsynRequestFail("-1", "申请出错,请重试");
        } finally {
            // Release failures are printed, not reported.
            if (response != null) {
                try {
                    response.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

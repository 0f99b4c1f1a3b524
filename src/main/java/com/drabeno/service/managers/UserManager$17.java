/*
 * Turns the reply to one asynchronous request into a single OnAsynRequestFail call, whose first
 * argument is "1" for success and "-1" otherwise. The body is wrapped in a Response, its JSON
 * "state" picks the outcome, and the Response is released last.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestFailListener;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class UserManager$17 extends AsyncHttpResponseHandler {
    final UserManager manager;
    private final OnAsynRequestFailListener listener;

    UserManager$17(UserManager manager, OnAsynRequestFailListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.find_pass_fail));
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
            // Only state 1 succeeds: {"state":0,"msg":"m"} yields ("-1","m"), while a reply
            // missing "state" or "msg" throws and lands in the catch below.
            if (object.getInt("state") != 1) {
                this.listener.OnAsynRequestFail("-1", object.getString("msg"));
            } else {
                this.listener.OnAsynRequestFail("1", DrabenoApplication.getContext().getString(R.string.find_pass_success));
            }
        } catch (Exception e) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.find_pass_fail));
        } finally {
            // Null here means the Response constructor threw; errors from release are only
            // printed, since the listener has already been called by then.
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

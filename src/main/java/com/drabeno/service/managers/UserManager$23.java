/*
 * Reports the reply to one asynchronous request through OnAsynRequestFail alone, with "1" and a
 * fixed literal message on state 1 and "-1" otherwise. The body is parsed through a Response that
 * is released once the listener has been called.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestFailListener;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class UserManager$23 extends AsyncHttpResponseHandler {
    final UserManager manager;
    private final OnAsynRequestFailListener listener;

    UserManager$23(UserManager manager, OnAsynRequestFailListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Transport failure uses the login_fail resource, while a bad reply uses data_error, so
        // the two differ in message.
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.login_fail));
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
            // For example {"state":2,"msg":"m"} yields ("-1","m"); a body that is not JSON or
            // lacks "state" ends in the catch.
            if (object.getInt("state") != 1) {
                this.listener.OnAsynRequestFail("-1", object.getString("msg"));
            } else {
                this.listener.OnAsynRequestFail("1", "上传成功");
            }
        } catch (Exception e) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        } finally {
            // Release problems are printed and do not change the result already sent.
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

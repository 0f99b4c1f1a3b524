/*
 * Turns the result of an asynchronous HTTP request into a callback on an OnAsynInsertListener. A
 * 200 response body is parsed as JSON, and state 1 with a non-empty data.litpic passes that string
 * to onInsertDone. Every other outcome calls OnAsynRequestFail with code "-1".
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynInsertListener;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class SystemManager$9 extends AsyncHttpResponseHandler {
    final SystemManager manager;
    private final OnAsynInsertListener listener;

    SystemManager$9(SystemManager manager, OnAsynInsertListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
    }

    @Override

    public void onFinish() {
    }

    @Override

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (statusCode == 200) {
            try {
                Response response = new Response(new String(responseBody));
                JSONObject jsrspData = response.getJSONObject();
                if (jsrspData.getInt("state") == 1) {
                    JSONObject data = jsrspData.getJSONObject("data");
                    // Starting empty makes a missing "litpic" key fail the same way as an empty
                    // value.
                    String pic = "";
                    if (data.has("litpic")) {
                        pic = data.getString("litpic");
                    }
                    if (!pic.equals("")) {
                        listener.onInsertDone(pic);
                        return;
                    } else {
                        listener.OnAsynRequestFail("-1", "上传失败");
                        return;
                    }
                } else if (this.listener != null) {
                    // The server's "msg" text is passed through; if "msg" is absent, getString
                    // throws and the catch below reports data_error instead.
                    listener.OnAsynRequestFail("-1", jsrspData.getString("msg"));

                    return;

                }
            } catch (Exception e) {
                // Also catches a missing "state" or "data" key and a body that is not valid JSON.
                listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
                return;
            }
        } else {
            // Any non-200 success code, such as 204, is treated as a data error.
            listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            return;
        }
    }
}

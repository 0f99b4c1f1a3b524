/*
 * Handles an upload-style request that reports progress. Byte counts are forwarded to the listener
 * as they arrive. A 200 reply with state 1 passes the "head" value to onDone. Every other outcome
 * reaches OnAsynRequestFail with code "-1", with either the server's "msg" or the
 * upload_head_error text.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynProgressListener;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class UserManager$7 extends AsyncHttpResponseHandler {
    final UserManager manager;
    private final OnAsynProgressListener listener;

    UserManager$7(UserManager userManager, OnAsynProgressListener drabenoManager_I$OnAsynProgressListener) {
        this.manager = userManager;
        this.listener = drabenoManager_I$OnAsynProgressListener;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        // Passes the library's counts straight through, for example 4096 bytes written out of
        // 16384.
        this.listener.onProgress(bytesWritten, totalSize);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Only status 200 is parsed; any other status reaching onSuccess, such as 201, fails
        // without the body being read.
        if (statusCode == 200) {
            Response res = null;
            try {
                res = new Response(new String(responseBody));
                JSONObject response = res.getJSONObject();
                int mstatus = response.getInt("state");//成功或失败
                if (mstatus != 1) {
                    // Here "msg" is read only when the state is not 1, so a successful reply does
                    // not need that key.
                    String msg = response.getString("msg");
                    if (this.listener != null)
                        this.listener.OnAsynRequestFail("-1", msg);
                    return;
                }
                // A reply without "head" still counts as success and gives onDone an empty string,
                // so the listener must accept "".
                String head = response.has("head") ? response.getString("head") : "";
                this.listener.onDone(head);
            } catch (Exception gex) {
                // Malformed JSON or a missing "state" key ends here with the upload error text.
                this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.upload_head_error));
            } finally {
                // The Response is released after success, server failure and exceptions alike;
                // release errors are only logged.
                if (res != null) {
                    try {
                        res.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.upload_head_error));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.upload_head_error));
    }
}

/*
 * Maps the HTTP reply of an asynchronous insert request to an insert listener. The listener gets
 * onInsertDone("1") when the server answers 200 and the JSON "state" is 1. It gets
 * OnAsynRequestFail("-1", text) when it does not. The text is the server's "msg" for a state other
 * than 1, and the data_error string resource for transport errors, other status codes or
 * unparsable bodies. onFinish is left empty, so all reporting happens in onSuccess and onFailure.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ShoutManager$13 extends AsyncHttpResponseHandler {
    final ShoutManager shoutManager;
    /**
     * Listener told of success or failure of this insert.
     */
    private final DrabenoManager_I.OnAsynInsertListener listener;

    ShoutManager$13(ShoutManager manager, DrabenoManager_I.OnAsynInsertListener insertListener) {
        shoutManager = manager;
        listener = insertListener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Transport-level failure; the status code, body and Throwable are discarded in favour of
        // the generic message.
        listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Any status other than 200, even another 2xx code, is treated as failure in the else
        // branch.
        if (statusCode == 200) {
            Response response = null;
            try {
                // The body bytes are decoded with the default charset before being parsed.
                response = new Response(new String(responseBody));
                JSONObject json = response.getJSONObject();
                // State 0, for example, reports the server's "msg"; JSON without "state" throws
                // and is caught below.
                if (json.getInt("state") != 1) {
                    if (listener != null)
                        listener.OnAsynRequestFail("-1", json.getString("msg"));
                    return;
                }
                listener.onInsertDone("1");
            } catch (Exception e) {
                // Catches parse errors, including a missing "msg", and reports the generic error.
                listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            } finally {
                // Null when construction failed. This block also runs on the early return, and a
                // release error is printed, not reported.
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

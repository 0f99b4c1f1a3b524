/*
 * Builds one Bill from a reply's JSON "data" object and hands it to OnGetOneDone, sending every
 * other outcome to OnAsynRequestFail with "-1". The body is wrapped in a Response that is released
 * in the finally block whether parsing succeeded or not.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.basic.DrabenoException;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.http.Response;
import com.caltevel.www.entity.Bill;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UserManager$20 extends AsyncHttpResponseHandler {
    final UserManager manager;
    private final OnAsynGetOneListener listener;

    UserManager$20(UserManager manager, OnAsynGetOneListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A transport failure uses the same data_error text as a bad reply, so callers cannot tell
        // them apart by message.
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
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
            // Non-1 states pass the server's "msg" through; state 1 still fails with data_error if
            // "data" is absent or JSON null.
            if (object.getInt("state") != 1) {
                this.listener.OnAsynRequestFail("-1", object.getString("msg"));
            } else if ((object.has("data")) && !object.isNull("data")) {
                JSONObject data = object.getJSONObject("data");
                this.listener.OnGetOneDone(new Bill(data));
            } else {
                this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            }
        } catch (DrabenoException e) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        } catch (JSONException e) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        } finally {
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

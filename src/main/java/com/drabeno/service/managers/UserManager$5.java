/*
 * Turns the server's reply to a profile save into a listener call. State 1 gives
 * OnUpdateDone("1"), any other state passes the server's "msg" to OnAsynRequestFail, and parse
 * errors or transport failures report the save_userinfo_fail text with code "-1".
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.basic.DrabenoException;
import com.drabeno.contract.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class UserManager$5 extends AsyncHttpResponseHandler {
    final UserManager wh;
    private final OnAsynUpdateListener listener;

    UserManager$5(UserManager userManager, OnAsynUpdateListener drabenoManager_I$OnAsynUpdateListener) {
        this.wh = userManager;
        this.listener = drabenoManager_I$OnAsynUpdateListener;
    }

    @Override
    public void onFinish() {
        // Leaves completion handling to the base class.
        super.onFinish();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          byte[] responseBody) {
        // Building the Response can throw DrabenoException, and missing keys throw JSONException;
        // both give save_userinfo_fail. Because "msg" is read before "state" is checked, a reply
        // with state 1 but no "msg" still fails.
        try {
            Response response = new Response(new String(responseBody));
            JSONObject obj = response.getJSONObject();
            int state = obj.getInt("state");
            String msg = obj.getString("msg");
            if (state == 1) {
                this.listener.OnUpdateDone("1");
            } else {
                this.listener.OnAsynRequestFail("-1", msg);
            }
        } catch (DrabenoException e) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.save_userinfo_fail));
        } catch (JSONException e) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.save_userinfo_fail));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
        // Transport or HTTP errors ignore the status and body and report the fixed text.
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.save_userinfo_fail));
    }

}

/*
 * Handles the HTTP reply of a request that fetches one record. The body is read as JSON; a state
 * of 1 with a non-null data object becomes a GovOpen passed to OnGetOneDone. A non-1 state
 * forwards the server's msg to OnAsynRequestFail, while missing data, any parse exception and any
 * transport failure report the no-result string, all with code "-1". Once the Response wrapper has
 * been built, it is released in a finally block.
 */
package com.drabeno.service.managers;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.caltevel.www.R;
import com.caltevel.www.entity.GovOpen;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class UserManager$26 extends AsyncHttpResponseHandler {
    UserManager$26(UserManager userManager, final DrabenoManager_I.OnAsynGetOneListener listener) {
        this.manager = userManager;
        this.listener = listener;
    }

    final UserManager manager;

    private final DrabenoManager_I.OnAsynGetOneListener listener;


    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Declared outside the try so the finally block can release it; if the constructor throws,
        // it stays null and release is skipped.
        Response response = null;
        try {
            response = new Response(new String(responseBody));
            JSONObject map = response.getJSONObject();
            // getInt throws when state is absent, so such a reply takes the catch path.
            if (map.getInt("state") != 1) {
                listener.OnAsynRequestFail("-1", map.getString("msg"));
            } else {
                if (map.has("data") && !map.isNull("data")) {
                    JSONObject data = map.getJSONObject("data");
                    GovOpen open = new GovOpen(data);
                    listener.OnGetOneDone(open);
                } else {
                    listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.service_functions_no_result));
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a missing key or a GovOpen constructor error all end in the same
            // generic message.
            listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.service_functions_no_result));
        } finally {
            if (response != null) {
                try {
                    response.release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.service_functions_no_result));
    }

    /**
     * Empty: all listener calls happen in onSuccess or onFailure.
     */
    @Override
    public void onFinish() {

    }
}

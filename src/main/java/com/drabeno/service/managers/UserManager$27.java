/*
 * Parses the reply of a list request. With state 1 and a non-null data array, each element becomes
 * an OpenGov, added in array order to a PageList that is handed to OnGetListDone. A non-1 state
 * forwards the server's msg. A missing or null data field, any exception and any HTTP failure
 * report the no-result string. All failures use code "-1".
 */
package com.drabeno.service.managers;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.http.Response;
import com.caltevel.www.R;
import com.caltevel.www.entity.OpenGov;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class UserManager$27 extends AsyncHttpResponseHandler {
    UserManager$27(UserManager userManager, final DrabenoManager_I.OnAsynGetListListener listener) {
        this.manager = userManager;
        this.listener = listener;
    }

    final UserManager manager;

    private final DrabenoManager_I.OnAsynGetListListener listener;


    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            Response response = new Response(new String(responseBody));
            JSONObject map = response.getJSONObject();
            // A reply without state makes getInt throw, which is handled by the catch below.
            if (map.getInt("state") != 1) {
                listener.OnAsynRequestFail("-1", map.getString("msg"));
            } else {
                if (map.has("data") && !map.isNull("data")) {
                    JSONArray items = map.getJSONArray("data");
                    PageList openGovs = new PageList();
                    // An empty array still succeeds and delivers an empty PageList; a non-object
                    // element throws, and the items parsed so far are dropped.
                    for (int i = 0; i < items.length(); i++) {
                        openGovs.add(new OpenGov(items.getJSONObject(i)));
                    }
                    listener.OnGetListDone(openGovs);
                } else {
                    listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.service_functions_no_result));
                }
            }
        } catch (Exception e) {
            listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.service_functions_no_result));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The status code, body and error are ignored, so every transport failure gives the same
        // message.
        listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.service_functions_no_result));
    }
}

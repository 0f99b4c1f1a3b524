/*
 * Builds a single Friend directly from the reply's "data" object and reports it through
 * OnGetOneDone, without storing it anywhere. Success needs "state" equal to 1 and a present,
 * non-null "data". A non-1 state forwards the server's "msg". A missing data object, any exception
 * while parsing, or a network failure reports the data_error string with code "-1".
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.caltevel.www.entity.Friend;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Async HTTP response handler for fetching friend info
 */
class FriendInfoHandler extends AsyncHttpResponseHandler {

    final UserManager manager;
    private final DrabenoManager_I.OnAsynGetOneListener listener;

    FriendInfoHandler(UserManager manager, DrabenoManager_I.OnAsynGetOneListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Response response = null;
        try {
            response = new Response(new String(responseBody));
            JSONObject rs = response.getJSONObject();
            if (rs.getInt("state") != 1) {
                listener.OnAsynRequestFail("-1", rs.getString("msg"));
            } else {
                // has() alone accepts an explicit JSON null, so isNull() is checked too. For
                // example, {"state":1,"data":null} takes the data_error branch instead of throwing
                // in getJSONObject.
                if (rs.has("data") && !rs.isNull("data")) {
                    JSONObject j = rs.getJSONObject("data");
                    // If the Friend constructor throws, the catch below reports data_error, and
                    // OnGetOneDone is not called.
                    Friend friend = new Friend(j);
                    listener.OnGetOneDone(friend);
                } else {
                    listener.OnAsynRequestFail(
                        "-1",
                        DrabenoApplication.getContext().getString(R.string.data_error)
                    );
                }
            }
        } catch (Exception ex) {
            listener.OnAsynRequestFail(
                "-1",
                DrabenoApplication.getContext().getString(R.string.data_error)
            );
        } finally {
            // Release runs only when the Response was created, and its own errors are printed
            // rather than reported.
            if (response != null) {
                try {
                    response.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // Any request failure reported by the HTTP library maps to the data_error text and code
        // "-1".
        listener.OnAsynRequestFail(
            "-1",
            DrabenoApplication.getContext().getString(R.string.data_error)
        );
    }
}

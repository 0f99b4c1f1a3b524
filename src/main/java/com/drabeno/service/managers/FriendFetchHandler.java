/*
 * Handles the server reply for one friend. A reply whose "state" is 1 and whose "data" object is
 * present and non-null goes to a FriendSaveTask, along with the listener and hyhId. That task
 * reports the result once the database work is done. Every other outcome reports OnAsynRequestFail
 * with code "-1" right away. A non-1 state passes on the server's "msg", while parse errors and
 * network failures give the data_error string.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Async HTTP response handler for fetching friend data
 */
class FriendFetchHandler extends AsyncHttpResponseHandler {

    final UserManager manager;
    private final DrabenoManager_I.OnAsynGetOneListener listener;
    /**
     * Only passed on to FriendSaveTask, which stamps it onto the saved Friend.
     */
    private final long hyhId;

    FriendFetchHandler(UserManager manager, DrabenoManager_I.OnAsynGetOneListener listener, long hyhId) {
        this.manager = manager;
        this.listener = listener;
        this.hyhId = hyhId;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Response response = null;
        try {
            // The body is decoded with the platform default charset. Any exception from here
            // through the dispatch lands in the catch below, including a missing "state" or "msg"
            // key.
            response = new Response(new String(responseBody));
            JSONObject json = response.getJSONObject();
            if (json.getInt("state") != 1) {
                listener.OnAsynRequestFail("-1", json.getString("msg"));
            } else {
                if (json.has("data") && !json.isNull("data")) {
                    // Success is not reported here. The task calls the listener from its
                    // onPostExecute after the database write.
                    new FriendSaveTask(this, hyhId).execute(json.getJSONObject("data"), listener);
                } else {
                    listener.OnAsynRequestFail(
                        "-1",
                        DrabenoApplication.getContext().getString(R.string.data_error)
                    );
                }
            }
        } catch (Exception e) {
            listener.OnAsynRequestFail(
                "-1",
                DrabenoApplication.getContext().getString(R.string.data_error)
            );
        } finally {
            // response stays null if construction failed, so release is tried only on a built
            // Response. An exception from release is printed and swallowed, so it does not cause a
            // second callback.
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
        // Transport errors and non-success statuses from the HTTP library end here with the
        // generic data_error text; the status code is not passed on.
        listener.OnAsynRequestFail(
            "-1",
            DrabenoApplication.getContext().getString(R.string.data_error)
        );
    }
}

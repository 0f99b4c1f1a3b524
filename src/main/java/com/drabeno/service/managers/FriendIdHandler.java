/*
 * Checks a friend-related reply and, on success, reports a bare Friend carrying only the hyhId and
 * uid given to the constructor. Only "state" is read from the body, plus "msg" when the state is
 * not 1. A non-1 state, a parse error or a network failure each reports OnAsynRequestFail with
 * code "-1" and returns before any Friend is built.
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
 * Async HTTP response handler that reports a friend built from the given IDs on success
 */
class FriendIdHandler extends AsyncHttpResponseHandler {

    final UserManager manager;
    private final DrabenoManager_I.OnAsynGetOneListener listener;
    private final long hyhId;
    private final long uid;

    FriendIdHandler(UserManager manager, DrabenoManager_I.OnAsynGetOneListener listener, long hyhId, long uid) {
        this.manager = manager;
        this.listener = listener;
        this.hyhId = hyhId;
        this.uid = uid;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Response response = null;
        try {
            response = new Response(new String(responseBody));
            JSONObject json = response.getJSONObject();
            // Only state 1 counts as success. For example, state 0 reports the server's msg and
            // returns.
            if (json.getInt("state") != 1) {
                listener.OnAsynRequestFail("-1", json.getString("msg"));
                return;
            }
        } catch (Exception e) {
            listener.OnAsynRequestFail(
                "-1",
                DrabenoApplication.getContext().getString(R.string.data_error)
            );
            // Returning from inside try or catch still runs the finally block, so the Response is
            // released on every path that built one.
            return;
        } finally {
            if (response != null) {
                try {
                    response.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached only when state was 1, after the Response has been released. Fields other than
        // hyhId and uid keep whatever Friend's no-argument constructor sets.
        Friend friend = new Friend();
        friend.hyhId = hyhId;
        friend.uid = uid;
        listener.OnGetOneDone(friend);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // Network or status failures give the generic data_error message with code "-1".
        listener.OnAsynRequestFail(
            "-1",
            DrabenoApplication.getContext().getString(R.string.data_error)
        );
    }
}

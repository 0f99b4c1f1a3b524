/*
 * Stores a numeric value from a reply into the current user's hyh_value, saves that user through
 * DrabenoDBHelper and returns it via OnGetOneDone. Any failure, including a missing current user,
 * goes to OnAsynRequestFail with "-1".
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.entity.User;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class UserManager$25 extends AsyncHttpResponseHandler {
    final UserManager manager;
    private final OnAsynGetOneListener listener;

    UserManager$25(UserManager manager, OnAsynGetOneListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            Response response = new Response(new String(responseBody));
            JSONObject object = response.getJSONObject();
            int state = object.getInt("state");
            // "msg" is read before the state check, so a reply without it fails with data_error
            // even when state is 1.
            String msg = object.getString("msg");
            if (state != 1) {
                this.listener.OnAsynRequestFail("-1", msg);
                return;
            }

            if ((object.has("data")) && !object.isNull("data")) {
                // A non-numeric "data" value throws into the catch.
                long value = object.getLong("data");
                User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
                // When no current user is returned, the value is discarded and nothing is saved.
                if (user == null) {
                    this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
                    return;
                }

                user.hyh_value = value;
                DrabenoDBHelper<User> dbHelper = new DrabenoDBHelper<>(User.class);
                // The user is updated in memory and saved before the listener sees it, so the
                // saved record already holds the new value when OnGetOneDone runs.
                dbHelper.save(user);
                this.listener.OnGetOneDone(user);
                return;
            }

            // State 1 with absent or null "data" still fails, carrying the server's msg text.
            this.listener.OnAsynRequestFail("-1", msg);
        } catch (Exception e) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        }
    }
}

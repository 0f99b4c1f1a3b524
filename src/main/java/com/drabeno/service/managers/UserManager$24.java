/*
 * On success, calls exitApp(false) on the activity and then passes the activity, body and listener
 * to the manager's handleResponse; on transport failure it reports "-1" with the bind_fail
 * resource text.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import android.app.Activity;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestFailListener;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * The activity must be a DrabenoActivity, or the cast on success throws ClassCastException.
 */
class UserManager$24 extends AsyncHttpResponseHandler {
    final UserManager manager;
    private final OnAsynRequestFailListener listener;
    /**
     * Used both for the exitApp call and as the first argument to handleResponse.
     */
    private final Activity activity;

    UserManager$24(UserManager manager, OnAsynRequestFailListener listener, Activity activity) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.bind_fail));
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        ((DrabenoActivity) this.activity).exitApp(false);
        // Runs after exitApp returns; if the cast above throws, handleResponse is never called and
        // the listener gets no result.
        this.manager.handleResponse(this.activity, new String(responseBody), this.listener);
    }
}

/*
 * Routes a successful reply body, with the stored context and listener, to the manager's
 * responseParser and handles only transport failure itself.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import android.content.Context;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestFailListener;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class UserManager$22 extends AsyncHttpResponseHandler {
    final UserManager manager;
    private final OnAsynRequestFailListener listener;
    /**
     * Read solely as the first argument to parseResponse.
     */
    private final Context context;

    UserManager$22(UserManager manager, OnAsynRequestFailListener listener, Context context) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The listener must be non-null here; it gets "-1" and the login_fail resource text.
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.login_fail));
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Decoded with the platform default charset; the parser decides which listener callbacks
        // fire.
        this.manager.responseParser.parseResponse(this.context, new String(responseBody), this.listener);
    }
}

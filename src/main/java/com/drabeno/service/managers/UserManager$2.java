/*
 * Passes a successful reply body, with the stored context and listener, to the manager's
 * responseParser, and reports a transport failure itself.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import android.content.Context;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestFailListener;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class UserManager$2 extends AsyncHttpResponseHandler {
    final UserManager manager;
    private final OnAsynRequestFailListener listener;
    /**
     * Kept only to hand to parseResponse; this handler never reads it otherwise.
     */
    private final Context context;

    UserManager$2(UserManager manager, OnAsynRequestFailListener listener, Context context) {
        super();
        this.manager = manager;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Failures never reach the parser; the listener gets "-1" with the register_fail resource
        // text.
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.register_fail));
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The body is decoded with the platform default charset before parsing.
        this.manager.responseParser.parseResponse(this.context, new String(responseBody), this.listener);
    }
}

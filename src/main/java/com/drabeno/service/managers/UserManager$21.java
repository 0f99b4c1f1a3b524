/*
 * Sends nothing back: the failure, finish and success callbacks all have empty bodies, so the
 * reply to its request is discarded.
 */
package com.drabeno.service.managers;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class UserManager$21 extends AsyncHttpResponseHandler {
    /**
     * Stored but never read by this handler.
     */
    final UserManager manager;

    UserManager$21(UserManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }
}

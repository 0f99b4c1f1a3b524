/*
 * Handles the HTTP reply to an exchange request and reports the result through a
 * MyPromotionV2Activity's toast, exchange button and activity launch. A non-200 status, a
 * transport failure, a body that cannot be parsed, a state other than 1, or a JSON read that
 * throws all do the same three things: show a toast, disable the exchange button and close the
 * shared loading dialog. On state 1 the dialog closes, the server message or a default string is
 * shown, and MyWalletActivity starts with request code 1. The activity field must be set before
 * any callback arrives.
 */
package com.caltevel.www.promotion;

import android.content.Intent;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.http.Response;
import com.caltevel.www.R;
import com.caltevel.www.mywallet.MyWalletActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ExchangeResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Activity whose toast, button and startActivityForResult every callback except onFinish uses.
     */
    MyPromotionV2Activity activity;

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
        this.activity.Toast(DrabenoApplication.getContext().getString(R.string.get_exchange_url_failed));
        this.activity.exchangeButton.setEnabled(false);
        DrabenoAlertDialog.closeDialog();
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
        // Declared outside the try so the finally block releases it only when parsing succeeded.
        Response r = null;
        if (statusCode == 200) {
            try {
                try {
                    r = new Response(new String(responseBody));
                } catch (final Exception e1) {
                    this.activity.Toast(DrabenoApplication.getContext().getString(R.string.get_user_info_failed));
                    this.activity.exchangeButton.setEnabled(false);
                    DrabenoAlertDialog.closeDialog();
                    return;
                }

                final JSONObject jo = r.getJSONObject();

                // A missing 'state' key makes getInt throw into the outer catch, which takes the
                // generic failure path.
                final int state = jo.getInt("state");
                if (state != 1) {
                    // getString throws if 'msg' is absent, so a failure reply without a message
                    // also ends in the outer catch.
                    this.activity.Toast(jo.getString("msg"));
                    this.activity.exchangeButton.setEnabled(false);
                    DrabenoAlertDialog.closeDialog();
                } else {
                    DrabenoAlertDialog.closeDialog();
                    // On success 'msg' is optional, unlike the failure branch, which requires it.
                    final String msg = (jo.has("msg")) ? jo.getString("msg") : DrabenoApplication.getContext().getString(R.string.set_user_info_ok);

                    this.activity.Toast(msg);
                    final Intent intent = new Intent(this.activity, MyWalletActivity.class);
                    // MyPromotionV2Activity.onActivityResult ignores the request code and reloads
                    // the promotion data whenever this activity returns.
                    this.activity.startActivityForResult(intent, 1);
                }
            } catch (final Exception e2) {
                this.activity.Toast(DrabenoApplication.getContext().getString(R.string.get_user_info_failed));
                this.activity.exchangeButton.setEnabled(false);
                DrabenoAlertDialog.closeDialog();
            } finally {
                if (r != null) {
                    try {
                        // Release errors are only printed so they cannot override the outcome
                        // already shown.
                        r.release();
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            this.activity.Toast(DrabenoApplication.getContext().getString(R.string.get_exchange_url_failed));
            this.activity.exchangeButton.setEnabled(false);
            DrabenoAlertDialog.closeDialog();
        }
    }
}

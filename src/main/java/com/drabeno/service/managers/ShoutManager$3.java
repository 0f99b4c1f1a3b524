/*
 * Parses the reply to a single-shout request. The JSON body's "data" object becomes a Shout, whose
 * reply_users field is filled with the raw text of the "reply_users" array, and the listener gets
 * it through OnGetOneDone. A "state" other than 1 fails with the reply's "msg"; transport errors,
 * non-200 statuses and parse errors fail with "-1" and the data_error text.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.http.Response;
import com.caltevel.www.entity.Shout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ShoutManager$3 extends AsyncHttpResponseHandler {
    private final OnAsynGetOneListener listener;
    final ShoutManager manager;

    ShoutManager$3(final ShoutManager manager, final OnAsynGetOneListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(final int n, final Header[] array, final byte[] array2, final Throwable t) {
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(final int n, final Header[] array, final byte[] array2) {
        if (n != 200) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            return;
        }
        Response response = null;
        try {
            response = new Response(new String(array2));
            final JSONObject result = response.getJSONObject();
            if (result.getInt("state") == 1) {
                // A missing "data" key throws and is reported as data_error, so OnGetOneDone is
                // only called with a Shout.
                final JSONObject jsonObject = result.getJSONObject("data");
                final Shout shout = new Shout(jsonObject);
                try {
                    // Stores the array as JSON text, so [{"id":5}] becomes the string [{"id":5}];
                    // a missing key or a non-array value falls back to "[]" without failing the
                    // whole reply.
                    shout.reply_users = jsonObject.getJSONArray("reply_users").toString();
                } catch (Exception ex2) {
                    shout.reply_users = "[]";
                }
                this.listener.OnGetOneDone(shout);
            }
            else if (this.listener != null) {
                this.listener.OnAsynRequestFail("-1", result.getString("msg"));
            }
        }
        catch (Exception ex4) {
            // Also catches errors from the Shout constructor.
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        }
        finally {
            // the response is released whatever the outcome
            if (response != null) {
                try {
                    response.release();
                }
                catch (Exception ex6) {
                    ex6.printStackTrace();
                }
            }
        }
    }
}

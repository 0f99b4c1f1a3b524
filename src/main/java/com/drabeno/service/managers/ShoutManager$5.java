/*
 * Reports the outcome of an insert request. A JSON reply with "state" 1 calls onInsertDone with
 * "1", and anything else fails. Only "state" and, on failure, "msg" are read from the reply; the
 * body's "data" is ignored.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynInsertListener;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ShoutManager$5 extends AsyncHttpResponseHandler {
    private final OnAsynInsertListener listener;
    final ShoutManager manager;

    ShoutManager$5(final ShoutManager manager, final OnAsynInsertListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(final int n, final Header[] array, final byte[] array2, final Throwable t) {
        // Transport errors and non-2xx statuses fail with code "-1" and the data_error text.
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
        try {
            final JSONObject result = new Response(new String(array2)).getJSONObject();
            if (result.getInt("state") == 1) {
                // The value "1" is fixed; it does not come from the reply.
                this.listener.onInsertDone("1");
                return;
            }
            if (this.listener != null) {
                this.listener.OnAsynRequestFail("-1", result.getString("msg"));
            }
        }
        catch (Exception ex) {
            // Reached for unreadable JSON, a missing "state" or "msg", or an exception from
            // onInsertDone itself.
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        }
    }
}

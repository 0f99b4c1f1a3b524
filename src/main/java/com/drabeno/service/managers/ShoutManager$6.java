/*
 * Converts a list reply into a PageList of Bill objects for OnGetListDone. With "state" 1, each
 * entry of data.datas is passed to the Bill constructor in order. Another state fails with the
 * reply's "msg", and transport errors, non-200 statuses and parse errors fail with "-1" and the
 * data_error text.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.entity.PageList;
import com.drabeno.http.Response;
import com.caltevel.www.entity.Bill;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class ShoutManager$6 extends AsyncHttpResponseHandler {
    private final OnAsynGetListListener listener;
    final ShoutManager manager;

    ShoutManager$6(final ShoutManager manager, final OnAsynGetListListener listener) {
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
        // Only 200 counts as success; 201 or 204 take this failure path.
        if (n != 200) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            return;
        }
        try {
            final JSONObject result = new Response(new String(array2)).getJSONObject();
            if (result.getInt("state") == 1) {
                // This key is required: a reply without "data" throws and is reported as
                // data_error.
                final JSONObject jsonObject = result.getJSONObject("data");
                final PageList list = new PageList();
                // A missing or JSON-null "datas" gives an empty page rather than a failure.
                if (jsonObject.has("datas") && !jsonObject.isNull("datas")) {
                    final JSONArray jsonArray = jsonObject.getJSONArray("datas");
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        // One entry that the Bill constructor cannot take, or one that is not an
                        // object, fails the whole page; no partial list is delivered.
                        list.add(new Bill(jsonObject2));
                    }
                }
                this.listener.OnGetListDone(list);
                return;
            }
            if (this.listener != null) {
                this.listener.OnAsynRequestFail("-1", result.getString("msg"));
            }
        }
        catch (Exception ex) {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        }
    }
}

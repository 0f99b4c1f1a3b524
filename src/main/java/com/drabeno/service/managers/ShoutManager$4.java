/*
 * Builds a page of shouts from a list reply. When "state" is 1, each object in data.datas becomes
 * a Shout with its reply_users array kept as JSON text, and the filled PageList goes to
 * OnGetListDone; other states fail with the reply's "msg". Transport errors, non-200 statuses and
 * parse errors fail with code "-1" and the data_error text.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.entity.PageList;
import com.drabeno.http.Response;
import com.caltevel.www.entity.Shout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class ShoutManager$4 extends AsyncHttpResponseHandler {
    private final OnAsynGetListListener listener;
    final ShoutManager manager;

    ShoutManager$4(final ShoutManager manager, final OnAsynGetListListener listener) {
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
        try {
            final JSONObject result = new Response(new String(array2)).getJSONObject();
            if (result.getInt("state") == 1) {
                final JSONObject jsonObject = result.getJSONObject("data");
                final PageList list = new PageList();
                // An absent or null "datas" still succeeds, with an empty PageList.
                if (jsonObject.has("datas") && !jsonObject.isNull("datas")) {
                    final JSONArray jsonArray = jsonObject.getJSONArray("datas");
                    // Items keep the server's order: three entries in "datas" give a list of three
                    // shouts.
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        final Shout shout = new Shout(jsonObject2);
                        try {
                            shout.reply_users = jsonObject2.getJSONArray("reply_users").toString();
                        }
                        catch (Exception ex) {
                            // Only this shout's reply_users falls back to "[]"; an error in the
                            // Shout constructor or a non-object entry sends the whole page into
                            // the catch.
                            shout.reply_users = "[]";
                        }
                        list.add(shout);
                    }
                }
                this.listener.OnGetListDone(list);
                return;
            }
            if (this.listener != null) {
                this.listener.OnAsynRequestFail("-1", result.getString("msg"));
            }
        }
        catch (Exception ex2) {
            // A missing "data" object also ends here, unlike a missing "datas".
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
        }
    }
}

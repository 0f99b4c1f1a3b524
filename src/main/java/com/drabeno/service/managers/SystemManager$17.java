/*
 * Handles the reply to a goods lookup. On status 200 with "state" 1, it reads the "data" object.
 * If "goods_id" there is positive, it builds a JSON message string and passes it to onInsertDone.
 * A missing or non-positive id reports a fixed failure text. A bad state reports the server's
 * "msg", and other statuses or exceptions report the error_data_wrong string, all with code "-1".
 */
package com.drabeno.service.managers;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.caltevel.www.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class SystemManager$17 extends AsyncHttpResponseHandler {
    private final DrabenoManager_I.OnAsynInsertListener listener;
    final SystemManager manager;

    SystemManager$17(SystemManager manager,
                     DrabenoManager_I.OnAsynInsertListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] body, Throwable error) {
        this.listener
                .OnAsynRequestFail(
                        "-1",
                        DrabenoApplication.getContext().getString(
                                R.string.error_data_wrong));
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          byte[] body) {
        if (statusCode == 200) {
            Response response = null;
            try {
                response = new Response(new String(body));
                JSONObject jobj = response.getJSONObject();
                if (jobj.getInt("state") != 1) {
                    if (listener != null) {
                        listener.OnAsynRequestFail("-1",
                                jobj.getString("msg"));
                    }
                    return;
                }
                JSONObject jdata = jobj.getJSONObject("data");
                int result = 0;
                // Without "goods_id", result stays 0 and is reported the same way as an id of 0 or
                // below.
                if (jdata.has("goods_id")) {
                    result = jdata.getInt("goods_id");
                }
                if (result <= 0) {
                    listener.OnAsynRequestFail("-1", "查询失败");
                } else {
                    // getString throws if name, desc, price, goods_thumb or goods_url is absent,
                    // and that goes to the generic error. For example, name "Tea", goods_id 7,
                    // desc "Green", price "3.5", goods_thumb "t.png" and goods_url "u" give
                    // {"body":{"title":"Tea","id":7,"desc":"Green","price":"3.5","thumb":"t.png","url":"u","type":0},"custom_type":101}.
                    String output = "{\"body\":{\"title\":\"" + jdata.getString("name") + "\",\"id\":" + jdata.getLong("goods_id") + ",\"desc\":\"" + jdata.getString("desc") + "\",\"price\":\"" + jdata.getString("price") + "\",\"thumb\":\"" + jdata.getString("goods_thumb") + "\",\"url\":\"" + jdata.getString("goods_url") + "\",\"type\":0},\"custom_type\":101}";
                    listener.onInsertDone(output);
                }
            } catch (Exception e) {
                listener.OnAsynRequestFail(
                        "-1",
                        DrabenoApplication.getContext().getString(
                                R.string.error_data_wrong));
            } finally {
                // Release runs after either branch above and after the catch, but only if the
                // Response was created.
                if (response != null)
                    try {
                        response.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        } else {
            listener.OnAsynRequestFail("-1", DrabenoApplication.getContext()
                    .getString(R.string.error_data_wrong));
        }
    }
}

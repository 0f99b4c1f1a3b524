/*
 * Reads four region codes from a successful reply and saves them in the application's shared
 * preferences, calling the listener only to report failures. The JSON "state" must be 1 and "data"
 * must be present and non-null before a ShoutGovernment is built from it; the listener may be null
 * and is checked before each call.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import android.content.SharedPreferences;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestFailListener;
import com.drabeno.http.Response;
import com.caltevel.www.entity.ShoutGovernment;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class UserManager$18 extends AsyncHttpResponseHandler {
    final UserManager manager;
    private final OnAsynRequestFailListener listener;

    UserManager$18(UserManager manager, OnAsynRequestFailListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    /**
     * A transport failure is ignored here: nothing is saved and the listener is not called.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Response response = null;
        try {
            response = new Response(new String(responseBody));
            JSONObject object = response.getJSONObject();
            if (object.getInt("state") != 1) {
                if (this.listener != null) {
                    this.listener.OnAsynRequestFail("-1", object.getString("msg"));
                }
            } else if ((object.has("data")) && !object.isNull("data")) {
                JSONObject data = object.getJSONObject("data");
                ShoutGovernment government = new ShoutGovernment(data);
                // When systemSp is null the codes are dropped and no callback is made, so success
                // is silent either way.
                if (DrabenoApplication.systemSp != null) {
                    SharedPreferences.Editor editor = DrabenoApplication.systemSp.edit();
                    editor.putLong("province_code", government.province_code);
                    editor.putLong("city_code", government.city_code);
                    editor.putLong("district_code", government.district_code);
                    editor.putLong("street_code", government.street_code);
                    // commit applies the four puts as one synchronous write, so the keys are
                    // updated together.
                    editor.commit();
                }
            } else if (this.listener != null) {
                // State 1 without usable "data" counts as a data error, as does any exception
                // thrown while parsing or saving.
                this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            }
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            }
        } finally {
            if (response != null) {
                try {
                    response.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

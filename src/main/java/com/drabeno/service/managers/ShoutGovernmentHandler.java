/*
 * Parses the reply's "data" into a ShoutGovernment, saves its four region codes in the app's
 * system preferences, then reports it through OnGetOneDone. The preferences are written before the
 * listener runs, so code reacting to the callback can already read the new province, city,
 * district and street codes. A non-1 state forwards "msg". Missing data, a parse exception or a
 * network failure reports data_error with code "-1".
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import android.content.SharedPreferences;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.caltevel.www.entity.ShoutGovernment;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Async HTTP response handler for fetching shout government data
 */
class ShoutGovernmentHandler extends AsyncHttpResponseHandler {

    final UserManager manager;
    private final DrabenoManager_I.OnAsynGetOneListener listener;

    ShoutGovernmentHandler(UserManager manager, DrabenoManager_I.OnAsynGetOneListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Response response = null;
        try {
            response = new Response(new String(responseBody));
            JSONObject rs = response.getJSONObject();
            if (rs.getInt("state") != 1) {
                listener.OnAsynRequestFail("-1", rs.getString("msg"));
            } else {
                if (rs.has("data") && !rs.isNull("data")) {
                    JSONObject j = rs.getJSONObject("data");
                    ShoutGovernment smg = new ShoutGovernment(j);

                    // Save region codes to preferences
                    if (DrabenoApplication.systemSp != null) {
                        SharedPreferences.Editor editor = DrabenoApplication.systemSp.edit();
                        editor.putLong("province_code", smg.province_code);
                        editor.putLong("city_code", smg.city_code);
                        editor.putLong("district_code", smg.district_code);
                        editor.putLong("street_code", smg.street_code);
                        // commit() writes synchronously on the calling thread and its boolean
                        // result is not checked. All four keys go in one edit, replacing any
                        // earlier values.
                        editor.commit();
                    }

                    listener.OnGetOneDone(smg);
                } else {
                    listener.OnAsynRequestFail(
                        "-1",
                        DrabenoApplication.getContext().getString(R.string.data_error)
                    );
                }
            }
        } catch (Exception ex) {
            listener.OnAsynRequestFail(
                "-1",
                DrabenoApplication.getContext().getString(R.string.data_error)
            );
        } finally {
            // Release is attempted only on a constructed Response, and errors from it are printed,
            // not reported.
            if (response != null) {
                try {
                    response.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // Every HTTP-level failure gives the same data_error message with code "-1".
        listener.OnAsynRequestFail(
            "-1",
            DrabenoApplication.getContext().getString(R.string.data_error)
        );
    }
}

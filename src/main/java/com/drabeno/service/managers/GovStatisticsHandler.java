/*
 * Reads a statistics reply into a GovStatistics object and reports it through OnGetOneDone. When
 * the nested "finfo" object is present, a Friend built from it is attached. A "state" other than 1
 * forwards the server's "msg". A missing or null "data", any exception while parsing, or a network
 * failure reports the data_error string with code "-1".
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.GovStatistics;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Async HTTP response handler for fetching gov statistics
 */
class GovStatisticsHandler extends AsyncHttpResponseHandler {

    final UserManager manager;
    private final DrabenoManager_I.OnAsynGetOneListener listener;

    GovStatisticsHandler(UserManager manager, DrabenoManager_I.OnAsynGetOneListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // Transport or status failures are reported with the generic data_error text.
        listener.OnAsynRequestFail(
            "-1",
            DrabenoApplication.getContext().getString(R.string.data_error)
        );
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // The body is decoded with the platform default charset. Everything from here on is
            // covered by the single catch below.
            String str = new String(responseBody);
            Response response = new Response(str);
            JSONObject json = response.getJSONObject();
            if (json.getInt("state") != 1) {
                listener.OnAsynRequestFail("-1", json.getString("msg"));
            } else {
                if (json.has("data") && !json.isNull("data")) {
                    JSONObject dataJson = null;
                    if (json.has("data") && !json.isNull("data")) {
                        dataJson = json.getJSONObject("data");
                    }

                    GovStatistics gs = null;
                    // Given the checks above, dataJson is set on this path, so the listener
                    // receives a GovStatistics rather than null.
                    if (dataJson != null) {
                        gs = new GovStatistics(dataJson);
                        JSONObject f = null;
                        if (dataJson.has("finfo") && !dataJson.isNull("finfo")) {
                            f = dataJson.getJSONObject("finfo");
                        }
                        // finfo is optional. When it is absent or JSON null, gs.friend is set to
                        // null; for example, {"data":{"finfo":null}} gives a GovStatistics with no
                        // friend.
                        gs.friend = f != null ? new Friend(f) : null;
                    }

                    listener.OnGetOneDone(gs);
                } else {
                    listener.OnAsynRequestFail(
                        "-1",
                        DrabenoApplication.getContext().getString(R.string.data_error)
                    );
                }
            }
        } catch (Exception ex) {
            // Catches failures from body decoding, the state and msg lookups, and the
            // GovStatistics and Friend constructors.
            listener.OnAsynRequestFail(
                "-1",
                DrabenoApplication.getContext().getString(R.string.data_error)
            );
        }
    }
}

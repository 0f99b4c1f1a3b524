/*
 * Turns the HTTP reply to an asynchronous insert request into a callback on the supplied listener.
 * A 200 reply is parsed as JSON: state 1 reports completion with "1", and any other state reports
 * failure with the server's "msg". Non-200 codes, parse errors and transport failures report a
 * localized data-error message. Every failure uses code "-1".
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ShoutManager$9 extends AsyncHttpResponseHandler {
    final ShoutManager manager;
    private final DrabenoManager_I.OnAsynInsertListener listener;

    ShoutManager$9(ShoutManager manager, DrabenoManager_I.OnAsynInsertListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Declared outside the try so the finally block can release it even when parsing throws.
        Response response = null;
        if (statusCode == 200) {
                try {
                    response = new Response(new String(responseBody));
                    JSONObject json = response.getJSONObject();
                    // A missing or non-integer "state" throws, which sends control to the
                    // data-error branch below.
                    int state = json.getInt("state");

                        if (state == 1) {
                                this.listener.onInsertDone("1");
                        } else if (this.listener != null) {
                                this.listener.OnAsynRequestFail("-1", json.getString("msg"));
                            }

                    } catch (Exception e) {
                        // A missing "msg" also ends up here.
                        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
                    } finally {
                        if (response != null) {
                            try {
                                // Release errors are only printed, so they never replace the
                                // callback already sent.
                                response.release();
                            } catch (Exception releaseError) {
                                releaseError.printStackTrace();
                            }
                        }

                    }

                } else {
                    // Other 2xx codes, such as 204, are also treated as failures.
                    this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
                }
            }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
    }
}

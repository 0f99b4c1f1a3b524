/*
 * Handles the HTTP reply to a country list request. On status 200 with "state" 1, it starts a
 * SystemManager$16$1 task that parses the countries and reports them to the listener. All other
 * outcomes reach OnAsynRequestFail with code "-1". That call carries either the server's "msg" for
 * a bad state or the error_data_wrong string.
 */
package com.drabeno.service.managers;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.caltevel.www.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class SystemManager$16 extends AsyncHttpResponseHandler {
	private final DrabenoManager_I.OnAsynGetListListener listener;
	final SystemManager manager;

	SystemManager$16(SystemManager manager,
			DrabenoManager_I.OnAsynGetListListener listener) {
		super();
		this.manager=manager;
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
				// If "state" is missing, the code throws, and the catch treats that like a parse
				// error.
				if (jobj.getInt("state") != 1) {
					if (listener != null) {
						listener.OnAsynRequestFail("-1",
								jobj.getString("msg"));
					}
					return;
				}
				new SystemManager$16$1(this, listener).execute(jobj);

			} catch (Exception e) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication.getContext().getString(
								R.string.error_data_wrong));
			} finally {
				if (response != null)
					try {
						// An exception from release is caught and ignored without logging, so it
						// does not change what the listener was told.
						response.release();
					} catch (Exception e) {
					}
			}
		} else {
			listener.OnAsynRequestFail("-1", DrabenoApplication.getContext()
					.getString(R.string.error_data_wrong));
		}
	}
	
}

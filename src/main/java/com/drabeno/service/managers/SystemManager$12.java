/*
 * Handles the HTTP reply to a list request for one client type. A 200 reply whose JSON "state" is
 * 1 goes, together with the client type and listener, to a SystemManager$12$1 task. Every other
 * outcome reaches the listener's OnAsynRequestFail with code "-1". A state other than 1 passes the
 * server's "msg" text through, while other statuses, transport failures and parse errors use the
 * localized error_data_wrong string.
 */
package com.drabeno.service.managers;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.caltevel.www.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class SystemManager$12 extends AsyncHttpResponseHandler {
	private final DrabenoManager_I.OnAsynGetListListener listener;
	private final int clientType;
	final SystemManager manager;

	SystemManager$12(SystemManager manager,
					 DrabenoManager_I.OnAsynGetListListener listener, int clientType) {
		super();
		this.manager=manager;
		this.listener = listener;
		this.clientType = clientType;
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
		// Only 200 counts as success, so any other status that reaches onSuccess takes the generic
		// error branch.
		if (statusCode == 200) {
			Response response = null;
			try {
				response = new Response(new String(body));
				JSONObject jobj = response.getJSONObject();
				// getInt throws when "state" is missing or not numeric, and the catch below turns
				// that into the generic error.
				if (jobj.getInt("state") != 1) {
					if (listener != null) {
						listener.OnAsynRequestFail("-1",
								jobj.getString("msg"));
					}
					return;
				}
				new SystemManager$12$1(this, clientType, listener).execute(jobj);

			} catch (Exception e) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication.getContext().getString(
								R.string.error_data_wrong));
			} finally {
				// Once the Response is built, release runs on every path, including the early
				// return for a bad state.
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

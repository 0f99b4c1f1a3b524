/*
 * Handles the HTTP reply to an ad list request for one client type. On status 200 with JSON
 * "state" equal to 1, it starts a SystemManager$13$1 task that stores the ads and reports the
 * list. All failures reach OnAsynRequestFail with code "-1". Only a state other than 1 carries the
 * server's "msg"; the other failures use the error_data_wrong string.
 */
package com.drabeno.service.managers;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.caltevel.www.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class SystemManager$13 extends AsyncHttpResponseHandler {
	private final DrabenoManager_I.OnAsynGetListListener listener;
	private final int clientType;
	final SystemManager manager;

	SystemManager$13(SystemManager manager,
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
		if (statusCode == 200) {
			Response response = null;
			try {
				response = new Response(new String(body));
				JSONObject jobj = response.getJSONObject();
				// A missing or non-numeric "state" throws here and is reported through the catch
				// below with the generic message.
				if (jobj.getInt("state") != 1) {
					if (listener != null) {
						listener.OnAsynRequestFail("-1",
								jobj.getString("msg"));
					}
					return;
				}
				// execute returns at once, and success is reported later from the task's
				// onPostExecute. By then the finally block below has already run.
				new SystemManager$13$1(this, clientType, listener).execute(jobj);

			} catch (Exception e) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication.getContext().getString(
								R.string.error_data_wrong));
			} finally {
				// This check skips release when the Response constructor itself threw.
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

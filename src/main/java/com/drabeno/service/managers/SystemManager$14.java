/*
 * Handles the reply to an insert-style request. On status 200 with "state" 1, it reads the integer
 * "data" field and passes it as text to onInsertDone. Other statuses, transport failures, parse
 * errors and a bad state all go to OnAsynRequestFail with code "-1".
 */
package com.drabeno.service.managers;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.caltevel.www.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class SystemManager$14 extends AsyncHttpResponseHandler {
	private final DrabenoManager_I.OnAsynInsertListener listener;
	final SystemManager manager;

	SystemManager$14(SystemManager manager,
					 DrabenoManager_I.OnAsynInsertListener listener) {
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
				if (jobj.getInt("state") != 1) {
					if (listener != null) {
						listener.OnAsynRequestFail("-1",
								jobj.getString("msg"));
					}
					return;
				}
				// A successful reply without "data" still counts as done and reports "0". For
				// example, {"state":1,"data":42} reports "42".
				int result=0;
				if(jobj.has("data")) {
					// org.json's getInt also accepts numeric strings such as "42". A non-numeric
					// value throws and is reported with the generic message.
					result=jobj.getInt("data");
				}
				listener.onInsertDone(result+"");
			} catch (Exception e) {
				listener.OnAsynRequestFail(
						"-1",
						DrabenoApplication.getContext().getString(
								R.string.error_data_wrong));
			}
		} else {
			listener.OnAsynRequestFail("-1", DrabenoApplication.getContext()
					.getString(R.string.error_data_wrong));
		}
	}
}

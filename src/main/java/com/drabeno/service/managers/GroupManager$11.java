/*
 * Handles an HTTP reply that lists partners. On status 200 it parses the body as JSON and requires
 * "state" 1 and a non-null "data.datas" array. It then turns each array element into a Partner
 * inside a PageList on a background AsyncTask, and hands the list to the listener from
 * onPostExecute. Other outcomes report code "-1" with the server's "msg" when state is not 1, or
 * with R.string.data_error otherwise. The constructor's listener is the only state the handler
 * keeps.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.entity.PageList;
import com.drabeno.http.Response;
import com.caltevel.www.entity.Partner;
import com.loopj.android.http.AsyncHttpResponseHandler;

import android.os.AsyncTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class GroupManager$11 extends AsyncHttpResponseHandler {
	
	/**
	 * Set once by the constructor; every success and failure path below reports to it.
	 */
	private OnAsynGetListListener listener;

	GroupManager$11(OnAsynGetListListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] response) {
		// Only 200 is parsed; any other status that reaches onSuccess falls to the else branch and
		// reports data_error.
		if (statusCode == 200) {
			Response resp = null;
			try {
				resp = new Response(new String(response));
				// getInt throws when "state" is missing or not numeric, which lands in the outer
				// catch as data_error.
				JSONObject pro = resp.getJSONObject();
				if (pro.getInt("state") == 1) {
					if (pro.has("data")&&!pro.isNull("data")) {
						JSONObject data = pro.getJSONObject("data");
						if (data.has("datas")&&!data.isNull("datas")) {
							// The array and the listener go in through execute rather than being
							// captured, and the outcome comes back as {flag, listener, list}.
							new AsyncTask<Object, Object[], Object[]>() {

								@Override
								protected Object[] doInBackground(
										Object... value) {
									// Parameters arrive in execute order: index 0 is the "datas"
									// array, index 1 the listener.
									JSONArray arrays = (JSONArray) value[0];
									OnAsynGetListListener listener = (OnAsynGetListListener) value[1];
									Object[] result = null;
									try {
										PageList list = new PageList();
										for (int i=0;i<arrays.length();i++) {
											JSONObject json = arrays.getJSONObject(i);
											list.add(new Partner(json));
										}
										result = new Object[] { true,
												listener, list };
									} catch (Exception e) {
										// One bad element, e.g. element 3 not being a JSON object,
										// discards the whole list, so no partial list is
										// delivered.
										result = new Object[] { false,
												listener };
									}
									return result;
								}

								@Override
								protected void onPostExecute(
										Object[] result) {
									super.onPostExecute(result);
									// When index 0 is true the array has three slots and index 2
									// holds the PageList; when it is false the array has only two.
									boolean savequeryisScess = (Boolean) result[0];
									OnAsynGetListListener listener = (OnAsynGetListListener) result[1];
									if (savequeryisScess) {
										if (listener != null) {
											listener.OnGetListDone((PageList) result[2]);
										}
									} else {
										if (listener != null) {
											listener.OnAsynRequestFail(
													"-1",
													DrabenoApplication
															.getContext()
															.getString(R.string.data_error));
										}
									}
								}
							}.execute(data.getJSONArray("datas"),
									listener);
						} else {
							listener.OnAsynRequestFail(
									"-1",
									DrabenoApplication
											.getContext()
											.getString(R.string.data_error));
						}
					} else {
						listener.OnAsynRequestFail(
								"-1",
								DrabenoApplication
										.getContext()
										.getString(R.string.data_error));
					}
				} else {
					if (listener != null) {
						listener.OnAsynRequestFail("-1",
								pro.getString("msg"));
					}
				}
			} catch (Exception e) {
				listener.OnAsynRequestFail("-1",
						DrabenoApplication
								.getContext()
								.getString(R.string.data_error));
			} finally {
				// Release runs whether parsing succeeded or threw; a failing release is only
				// printed and does not reach the listener.
				if (resp != null) {
					try {
						resp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			listener.OnAsynRequestFail("-1",
					DrabenoApplication
							.getContext()
							.getString(R.string.data_error));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] errorResponse, Throwable e) {
		// Status and error body are dropped, and the generic string R.string.data_error is reported.
		listener.OnAsynRequestFail("-1",
				DrabenoApplication
						.getContext()
						.getString(R.string.data_error));
	}

	@Override
	public void onFinish() {
	}
}

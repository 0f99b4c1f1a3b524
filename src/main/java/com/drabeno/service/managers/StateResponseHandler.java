/*
 * Turns HTTP replies in the state envelope into listener calls, and supplies ready-made handlers
 * and parsing helpers for the managers. onSuccess reads the body and calls onState1 only for HTTP
 * 200 with state 1. Any other state sends the server's msg through fail, and any thrown exception,
 * including one from onState1, becomes data_error. The static list and one factories combine
 * dataArray or dataObject with entities or a reflective constructor. online is the common pre-send
 * gate.
 */
package com.drabeno.service.managers;

import java.util.ArrayList;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.Response;
import com.caltevel.www.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a reply in the {"state","msg","data"} envelope for the managers that have no pieces of
 * their own (AccountManager, NearManager, FriendManager, KeywordManager, PayManager, ChatManager).
 * Only HTTP 200 with state 1 reaches onState1; any other state passes the server's msg to the
 * listener with code "-1"; transport failures and unreadable replies report data_error.
 */
abstract class StateResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * May be null; fail then reports nothing, while onState1 still runs on success.
	 */
	final DrabenoManager_I.OnAsynRequestFailListener failListener;

	StateResponseHandler(DrabenoManager_I.OnAsynRequestFailListener failListener) {
		this.failListener = failListener;
	}

	/** Handles a state 1 reply; throwing reports the generic data_error failure. */
	abstract void onState1(JSONObject json) throws Exception;

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A non-200 status that still arrives here is treated like a transport failure.
		if (statusCode != 200) {
			fail(DrabenoApplication.getContext().getString(R.string.data_error));
			return;
		}
		Response response = null;
		try {
			// The body is decoded with the platform default charset before the envelope is read.
			response = new Response(new String(responseBody));
			JSONObject json = response.getJSONObject();
			// A missing or non-numeric state throws, which the catch turns into data_error.
			if (json.getInt("state") == 1) {
				onState1(json);
			} else {
				// A failing reply without a msg throws in getString, so the listener gets
				// data_error instead.
				fail(json.getString("msg"));
			}
		} catch (Exception e) {
			// Also catches exceptions thrown by onState1, so a parse error in a subclass reaches
			// the listener as data_error.
			fail(DrabenoApplication.getContext().getString(R.string.data_error));
		} finally {
			// The Response is released after every path that created it, whether the reply
			// succeeded or failed.
			if (response != null) {
				try {
					response.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		fail(DrabenoApplication.getContext().getString(R.string.data_error));
	}

	/**
	 * Left empty so that finishing a request triggers nothing beyond the success or failure
	 * callbacks.
	 */
	@Override
	public void onFinish() {
	}

	/**
	 * Every failure is reported with code "-1"; only the message text differs.
	 */
	final void fail(String msg) {
		if (failListener != null) {
			failListener.OnAsynRequestFail("-1", msg);
		}
	}

	/** The reply's "data" object; a missing or null one is a failure. */
	static JSONObject dataObject(JSONObject json) throws Exception {
		// Unlike dataArray, an absent object is an error here because a single entity cannot be
		// built from nothing.
		if (!json.has("data") || json.isNull("data")) {
			throw new IllegalStateException("no data");
		}
		return json.getJSONObject("data");
	}

	/**
	 * The reply's list: "data" as an array or as a paged object holding "datas". A null or
	 * missing one is an empty list.
	 */
	static JSONArray dataArray(JSONObject json) throws Exception {
		// An absent list is not an error: the listener gets an empty list.
		if (!json.has("data") || json.isNull("data")) {
			return new JSONArray();
		}
		Object data = json.get("data");
		if (data instanceof JSONObject) {
			JSONObject page = (JSONObject) data;
			return page.has("datas") && !page.isNull("datas") ? page.getJSONArray("datas") : new JSONArray();
		}
		// Reached when data is not an object. A data value that is neither an object nor an array
		// fails this cast, and onSuccess reports it as data_error.
		return (JSONArray) data;
	}

	/** Builds one entity per array element with its JSONObject constructor. */
	static ArrayList<DrabenoEntity_I> entities(JSONArray array, Class<? extends DrabenoEntity_I> type)
			throws Exception {
		ArrayList<DrabenoEntity_I> list = new ArrayList<DrabenoEntity_I>();
		for (int i = 0; i < array.length(); i++) {
			// Each type must have a public constructor taking one JSONObject; without one,
			// getConstructor throws and the whole reply is a failure.
			list.add(type.getConstructor(JSONObject.class).newInstance(array.getJSONObject(i)));
		}
		return list;
	}

	/** A handler that answers OnGetListDone with the reply's list as entities of type. */
	static StateResponseHandler list(final DrabenoManager_I.OnAsynGetListListener listener,
			final Class<? extends DrabenoEntity_I> type) {
		return new StateResponseHandler(listener) {
			@Override
			void onState1(JSONObject json) throws Exception {
				ArrayList<DrabenoEntity_I> list = entities(dataArray(json), type);
				// The list is parsed even for a null listener, so a bad reply is still caught and
				// reported through fail.
				if (listener != null) {
					listener.OnGetListDone(list);
				}
			}
		};
	}

	/** A handler that answers OnGetOneDone with the reply's data object as an entity of type. */
	static StateResponseHandler one(final DrabenoManager_I.OnAsynGetOneListener listener,
			final Class<? extends DrabenoEntity_I> type) {
		return new StateResponseHandler(listener) {
			@Override
			void onState1(JSONObject json) throws Exception {
				DrabenoEntity_I entity = type.getConstructor(JSONObject.class).newInstance(dataObject(json));
				if (listener != null) {
					listener.OnGetOneDone(entity);
				}
			}
		};
	}

	/** True when the network is up; otherwise tells the listener network_error and gives false. */
	static boolean online(DrabenoManager_I.OnAsynRequestFailListener listener) {
		// Only checks connectivity at the moment of the call; the request can still fail later
		// through onFailure.
		if (com.drabeno.util.NetUtil.isNetworkAvailable()) {
			return true;
		}
		if (listener != null) {
			listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.network_error));
		}
		return false;
	}
}

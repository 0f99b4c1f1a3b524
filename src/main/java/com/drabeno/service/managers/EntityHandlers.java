/*
 * A caller chooses the handler for the reply's shape and passes its listener and, where needed, a
 * Parser, usually from of(type). StateHandler.onSuccess checks the status, parses the body through
 * Response, checks state, and only then calls onData. Every failure goes to the same listener
 * object, which each subclass also passes to super as the fail listener. The Response is released
 * in finally on every path.
 */
package com.drabeno.service.managers;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply handlers of the manager requests that have no piece of their own. All read the "state"
 * envelope: only HTTP 200 with state 1 is a success; another state passes the server's "msg" on
 * with code "-1"; anything else reports code "-1" with the failure text the manager hands in.
 */
final class EntityHandlers {

	/**
	 * Only static members; the class is never instantiated.
	 */
	private EntityHandlers() {
	}

	/** Builds one entity from its JSON object. */
	interface Parser {
		DrabenoEntity_I parse(JSONObject json) throws Exception;
	}

	/** Parser of the entities built by a (JSONObject) constructor. */
	static Parser of(final Class<? extends DrabenoEntity_I> type) {
		return new Parser() {
			@Override
			public DrabenoEntity_I parse(JSONObject json) throws Exception {
				// Reflection needs a public constructor taking a JSONObject; if there is none, the
				// exception reaches StateHandler's catch and is reported with failText.
				return type.getConstructor(JSONObject.class).newInstance(json);
			}
		};
	}

	/** Common part: checks status and state, then hands the whole reply to onData. */
	abstract static class StateHandler extends AsyncHttpResponseHandler {
		/**
		 * The caller's listener. MessageHandler also uses it to deliver the result.
		 */
		final DrabenoManager_I.OnAsynRequestFailListener failListener;
		final String failText;

		StateHandler(DrabenoManager_I.OnAsynRequestFailListener listener, String failText) {
			this.failListener = listener;
			this.failText = failText;
		}

		abstract void onData(JSONObject reply) throws Exception;

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			// Transport and HTTP-error failures never carry the server's text, only failText.
			failListener.OnAsynRequestFail("-1", failText);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			// Any other success code, 204 for example, counts as a failure.
			if (statusCode != 200) {
				failListener.OnAsynRequestFail("-1", failText);
				return;
			}
			Response response = null;
			try {
				response = new Response(new String(body));
				JSONObject reply = response.getJSONObject();
				// Example: {"state":0,"msg":"x"} reports ("-1", "x"). A missing state throws and
				// is reported with failText.
				if (reply.getInt("state") != 1) {
					// If msg is missing, getString throws and the catch reports failText instead.
					failListener.OnAsynRequestFail("-1", reply.getString("msg"));
					return;
				}
				// Anything thrown in onData, including from the listener's own callback, ends in
				// the catch, so that listener then also receives a failure call.
				onData(reply);
			} catch (Exception e) {
				e.printStackTrace();
				failListener.OnAsynRequestFail("-1", failText);
			} finally {
				// Drops the body; it is null only when building the body string threw.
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

	/**
	 * A list: "data" is the array itself or an object whose "datas" holds it (missing or null
	 * "datas" gives an empty list). keep(list) runs before the listener hears of it.
	 */
	static class ListHandler extends StateHandler {
		private final DrabenoManager_I.OnAsynGetListListener listener;
		private final Parser parser;

		ListHandler(DrabenoManager_I.OnAsynGetListListener listener, Parser parser, String failText) {
			super(listener, failText);
			this.listener = listener;
			this.parser = parser;
		}

		/**
		 * Hook for subclasses to store the parsed list; it does nothing by default.
		 */
		void keep(PageList list) {
		}

		@Override
		void onData(JSONObject reply) throws Exception {
			PageList list = new PageList();
			JSONArray array = null;
			// A missing or null data gives an empty list, still reported as success.
			Object data = reply.isNull("data") ? null : reply.get("data");
			if (data instanceof JSONArray) {
				array = (JSONArray) data;
			} else if (data instanceof JSONObject && ((JSONObject) data).has("datas")
					&& !((JSONObject) data).isNull("datas")) {
				array = ((JSONObject) data).getJSONArray("datas");
			}
			// An element that is not an object throws, so the whole list fails with failText.
			for (int i = 0; array != null && i < array.length(); i++) {
				list.add(parser.parse(array.getJSONObject(i)));
			}
			// keep runs first, so whatever it stores is already in place when the listener reacts.
			keep(list);
			listener.OnGetListDone(list);
		}
	}

	/** A page: data {"datas": [...], "thisPage", "countPage"} (missing counts give 1 of 0). */
	static class PageHandler extends StateHandler {
		private final DrabenoManager_I.OnAsynGetListPageListener listener;
		private final Parser parser;

		PageHandler(DrabenoManager_I.OnAsynGetListPageListener listener, Parser parser, String failText) {
			super(listener, failText);
			this.listener = listener;
			this.parser = parser;
		}

		@Override
		void onData(JSONObject reply) throws Exception {
			// Required: a missing data throws and is reported with failText.
			JSONObject data = reply.getJSONObject("data");
			PageList list = new PageList();
			if (data.has("datas") && !data.isNull("datas")) {
				JSONArray array = data.getJSONArray("datas");
				for (int i = 0; i < array.length(); i++) {
					list.add(parser.parse(array.getJSONObject(i)));
				}
			}
			// Example: data {"datas":[...]} with no counts reports page 1 of 0.
			list.setThisPage(data.has("thisPage") ? data.getLong("thisPage") : 1L);
			list.setCountPage(data.has("countPage") ? data.getLong("countPage") : 0L);
			listener.OnGetListPageDone(list, list.thisPage, list.countPage);
		}
	}

	/** One entity: "data" is required. */
	static class OneHandler extends StateHandler {
		private final DrabenoManager_I.OnAsynGetOneListener listener;
		private final Parser parser;

		OneHandler(DrabenoManager_I.OnAsynGetOneListener listener, Parser parser, String failText) {
			super(listener, failText);
			this.listener = listener;
			this.parser = parser;
		}

		@Override
		void onData(JSONObject reply) throws Exception {
			// A missing data object throws and is reported with failText.
			listener.OnGetOneDone(parser.parse(reply.getJSONObject("data")));
		}
	}

	/** The "data" object as is; it is required. */
	static class JsonHandler extends StateHandler {
		private final DrabenoManager_I.OnAsynGetJsonObjectListener listener;

		JsonHandler(DrabenoManager_I.OnAsynGetJsonObjectListener listener, String failText) {
			super(listener, failText);
			this.listener = listener;
		}

		@Override
		void onData(JSONObject reply) throws Exception {
			listener.OnGetJsonObjectDone(reply.getJSONObject("data"));
		}
	}

	/**
	 * Requests answered by their message: the server's "msg" goes to OnUpdateDone, onDeleteDone or
	 * OnAsynRequestCallBack, whichever the listener has.
	 */
	static class MessageHandler extends StateHandler {

		MessageHandler(DrabenoManager_I.OnAsynRequestFailListener listener, String failText) {
			super(listener, failText);
		}

		@Override
		void onData(JSONObject reply) throws Exception {
			String msg = reply.getString("msg");
			// Checked in this order: a listener of several kinds gets only the first match, and a
			// listener of none of them never receives msg.
			if (failListener instanceof DrabenoManager_I.OnAsynUpdateListener) {
				((DrabenoManager_I.OnAsynUpdateListener) failListener).OnUpdateDone(msg);
			} else if (failListener instanceof DrabenoManager_I.OnAsynDeleteListener) {
				((DrabenoManager_I.OnAsynDeleteListener) failListener).onDeleteDone(msg);
			} else if (failListener instanceof DrabenoManager_I.OnAsynRequestListener) {
				((DrabenoManager_I.OnAsynRequestListener) failListener).OnAsynRequestCallBack(msg);
			}
		}
	}
}

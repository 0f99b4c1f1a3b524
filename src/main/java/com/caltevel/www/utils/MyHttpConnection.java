/*
 * Sends shop-editor requests through HttpUtil with authentication and reports each outcome to a
 * Handler. get and post share send, which maps the type to a path, checks the network and passes
 * the reply to readReply. readReply writes the result, the message and the typed data into the
 * MyGlobal singleton. The Handler message carries only the type and a state, so a receiver reads
 * the details from MyGlobal once it arrives. State 0 means the reply was parsed, not that the
 * server accepted it; acceptance is global.result == 1. Concurrent requests write the same
 * MyGlobal fields, so the last reply read is what remains.
 */
package com.caltevel.www.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.caltevel.www.mystore.item.MyGlobal;
import com.drabeno.http.HttpUtil;
import com.drabeno.util.NetUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

import java.security.KeyStore;

import m.framework.network.SSLSocketFactoryEx;

/**
 * Requests of the shop editor. Each request has a type (the request code) that names its API
 * path. The reply is stored in MyGlobal (result, message and, by type, the shop, the goods or
 * the uploaded image path), then the handler gets a Message whose data Bundle holds "type" and
 * "state": 0 a reply was read, 1 network or HTTP failure, 2 the reply or request was unusable.
 */
public class MyHttpConnection {

	/**
	 * Values sent as "state" in the handler's Bundle.
	 */
	private static final int STATE_REPLY = 0;
	private static final int STATE_NETWORK_ERROR = 1;
	private static final int STATE_REQUEST_ERROR = 2;

	/**
	 * An SSL socket factory that checks certificates against the platform's trusted ones; null
	 * when it cannot be built.
	 */
	public static SSLSocketFactory createSslFactory() {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			return new SSLSocketFactoryEx(trustStore);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The API path of a request type: 2 load shop, 3 load goods, 4 delete goods, 5 upload logo,
	 * 6 upload banner, 7 save shop, 8 delete banner, 9 delete goods image, 10 upload goods image,
	 * 11 save goods, 12 add goods.
	 */
	static String pathOf(int type) {
		// Upload types 5, 6 and 10 share one path, and readReply tells them apart by type; type 1
		// and unknown types give null.
		switch (type) {
		case 2:
			return "api/shop/store_edit";
		case 3:
			return "api/shop/goods_edit";
		case 4:
			return "api/Shop/goods_del_do";
		case 5:
		case 6:
		case 10:
			return "api/Common/uploadImage";
		case 7:
			return "api/shop/store_edit_do";
		case 8:
			return "api/Shop/sliders_del_do";
		case 9:
			return "api/Shop/goods_image_del_do";
		case 11:
			return "api/Shop/goods_edit_do";
		case 12:
			return "api/Shop/goods_adds_do";
		default:
			return null;
		}
	}

	public void get(Context context, int type, RequestParams params, Handler handler) {
		send(context, type, params, handler, false);
	}

	public void post(Context context, int type, RequestParams params, Handler handler) {
		send(context, type, params, handler, true);
	}

	private void send(Context context, final int type, RequestParams params, final Handler handler, boolean post) {
		String path = pathOf(type);
		// An unknown type fails at once with state 2, without touching the network or MyGlobal.
		if (path == null) {
			notify(handler, type, STATE_REQUEST_ERROR);
			return;
		}
		if (!NetUtil.isNetworkAvailable()) {
			notify(handler, type, STATE_NETWORK_ERROR);
			return;
		}
		final MyGlobal global = MyGlobal.getInstance(context);
		// A null params still sends an empty parameter set.
		if (params == null) {
			params = new RequestParams();
		}
		AsyncHttpResponseHandler replyHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				// A success status other than 200, or a missing body, is reported as a network
				// failure.
				if (statusCode != 200 || body == null) {
					MyHttpConnection.notify(handler, type, STATE_NETWORK_ERROR);
					return;
				}
				try {
					// Decoded as UTF-8 whatever the response headers say; a body that is not a
					// JSON object throws and becomes state 2.
					readReply(global, type, new JSONObject(new String(body, "UTF-8")));
				} catch (Exception e) {
					e.printStackTrace();
					MyHttpConnection.notify(handler, type, STATE_REQUEST_ERROR);
					return;
				}
				// Sent only after readReply has written MyGlobal, so the receiver sees the new
				// values.
				MyHttpConnection.notify(handler, type, STATE_REPLY);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				MyHttpConnection.notify(handler, type, STATE_NETWORK_ERROR);
			}
		};
		if (post) {
			HttpUtil.postWithAuth(path, true, params, replyHandler);
		} else {
			HttpUtil.getWithAuth(path, true, params, replyHandler);
		}
	}

	/**
	 * Stores the reply {status|state, message|msg, data} in MyGlobal. On success the data goes,
	 * by type, into the shop (2), the goods (3) or the uploaded image path (5 and 10 the stored
	 * path "field", 6 the banner's URL "image").
	 */
	static void readReply(MyGlobal global, int type, JSONObject json) throws Exception {
		// Both key spellings are accepted: "status" wins when present, otherwise "state" is read;
		// a reply with neither gives 0, so no data is read.
		global.result = json.has("status") ? json.optInt("status") : json.optInt("state");
		global.message = json.has("message") ? json.optString("message") : json.optString("msg");
		// On failure only result and message change; earlier shop, goods and image path values
		// stay in MyGlobal.
		if (global.result != 1) {
			return;
		}
		JSONObject data = json.optJSONObject("data");
		switch (type) {
		case 2:
			global.shopInfo.parseJson(data);
			break;
		case 3:
			global.goodsInfo.parseJson(data);
			break;
		case 5:
		case 10:
			// A success without "data" sets imagePath to "" rather than keeping the previous
			// upload's path.
			global.imagePath = data == null ? "" : data.optString("field");
			break;
		case 6:
			global.imagePath = data == null ? "" : data.optString("image");
			break;
		// Types 4, 7, 8, 9, 11 and 12 only report result and message.
		default:
			break;
		}
	}

	static void notify(Handler handler, int type, int state) {
		// Without a handler the outcome is dropped, so callers that need no reply may pass null.
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("type", type);
		data.putInt("state", state);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}

/*
 * Sends shout, search and bill requests through one private post. post drops the request when
 * offline and tells the listener at once. The parsing of replies is left to a handler object
 * picked per endpoint. Several searches share a handler class: searchAll and searchGovernments use
 * $26, while the paged searches and the product search use $27. handleShoutMessage works without
 * the network. It turns a pushed shout into a ShoutContent row for the current user and saves it
 * through DrabenoDBHelper. It then broadcasts a reload intent and may show a notice. The order
 * matters, so that receivers reload only after the row exists.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.NetUtil;
import com.caltevel.www.entity.Releasescope;
import com.caltevel.www.entity.ShoutContent;
import com.caltevel.www.entity.Validtimelist;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Client for the shout (喊一喊) endpoints: sending a shout to the chosen shops and people, the
 * searches that find them, deleting shouts, bills and their payment, and the option lists
 * (release scopes, valid times). Every request checks the network first; offline it reports code
 * "-1" with string R.string.network_error and sends nothing. Replies use the "state" envelope and the handler
 * pieces report any other failure with string R.string.data_error.
 */
public class ShoutManager {

	/**
	 * Created lazily by getInstance; the manager has no fields besides this shared instance.
	 */
	static ShoutManager instance = null;

	public static ShoutManager getInstance() {
		if (instance == null) {
			instance = new ShoutManager();
		}
		return instance;
	}

	/** Sends the request unless offline, in which case the listener hears of it at once. */
	private void post(String path, RequestParams rp, AsyncHttpResponseHandler handler,
			DrabenoManager_I.OnAsynRequestFailListener listener) {
		// A null rp is replaced by an empty parameter set so the endpoints that take no parameters
		// can pass null. When offline with a null listener, the call is dropped silently.
		if (NetUtil.isNetworkAvailable()) {
			HttpUtil.postWithAuth(path, true, rp == null ? new RequestParams() : rp, handler);
		} else if (listener != null) {
			listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.network_error));
		}
	}

	/**
	 * Sends a shout (caption, speech file, speechtime, range, typeid, pubway, maxReplycount,
	 * activetime, shout_uid, uids "a,b,c", long, lat, search_id) to the chosen uids; the listener
	 * gets the stored Shout.
	 */
	public void sendShout(RequestParams rp, DrabenoManager_I.OnAsynGetOneListener listener) {
		// The handler is built with this manager as well as the listener, unlike the delete and
		// bill handlers, which get only the listener.
		post("api/Shout/sendshout", rp, new ShoutManager$3(this, listener), listener);
	}

	/** Deletes an own shout (id = its hyhid). */
	public void deleteShout(RequestParams rp, DrabenoManager_I.OnAsynInsertListener listener) {
		post("api/Shout/deleteshout", rp, new ShoutManager$14(listener), listener);
	}

	/** Removes a received shout from the receiver's list (bid = receiver, uid = sender, sid = hyhid). */
	public void deleteReceivedShout(RequestParams rp, DrabenoManager_I.OnAsynInsertListener listener) {
		post("api/Shout/deletereceived", rp, new ShoutManager$15(listener), listener);
	}

	/** Pays the bill (id, tradecode) from the user's balance. */
	public void payWithFreeMoney(RequestParams rp, DrabenoManager_I.OnAsynInsertListener listener) {
		post("api/Shout/payfree", rp, new ShoutManager$16(listener), listener);
	}

	/** Creates a bill (tradecode, uid of the payer, notes, money, activetime, litpic, w, h). */
	public void createBill(RequestParams rp, DrabenoManager_I.OnAsynGetOneListener listener) {
		post("api/Shout/createbill", rp, new ShoutManager$8(listener), listener);
	}

	/** The bills the user created, latest first (the templates of a new bill). */
	public void getBillList(DrabenoManager_I.OnAsynGetListListener listener) {
		post("api/Shout/billlist", null, new ShoutManager$6(this, listener), listener);
	}

	/**
	 * Searches shops and people for keywords around long/lat within the range (rangeid, range):
	 * data.datas holds range, search_id, notin and the shop and person lists.
	 */
	public void searchAll(RequestParams rp, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
		post("api/Shout/searchall", rp, new ShoutManager$26(this, listener), listener);
	}

	/** The next page of shops of a search (page, notin): data {datas, thisPage, countPage}. */
	public void searchMoreShops(RequestParams rp, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
		// More shops, more persons and products all share handler class $27, since their data has
		// the same paged shape.
		post("api/Shout/searchmoreshops", rp, new ShoutManager$27(this, listener), listener);
	}

	/** The next page of people of a search (page, notin): data {datas, thisPage, countPage}. */
	public void searchMorePersons(RequestParams rp, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
		post("api/Shout/searchmorepersons", rp, new ShoutManager$27(this, listener), listener);
	}

	/** Goods matching the keywords within the range (page, pageSize, by): data {range, datas}. */
	public void searchProducts(RequestParams rp, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
		post("api/Shout/searchproducts", rp, new ShoutManager$27(this, listener), listener);
	}

	/** Government knowledge entries for the keywords in the area codes: data {datas}. */
	public void searchGovernments(RequestParams rp, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
		// Uses $26, the same handler class as searchAll.
		post("api/Shout/searchgov", rp, new ShoutManager$26(this, listener), listener);
	}

	/** One government knowledge entry (gk_id). */
	public void getKnowledgeDetail(RequestParams rp, DrabenoManager_I.OnAsynGetJsonObjectListener listener) {
		post("api/Shout/knowledgedetail", rp, new ShoutManager$28(this, listener), listener);
	}

	/** The release scopes (Releasescope) of a shout type; "" gives those of the default type. */
	public void getReleaseScopes(String typeId, DrabenoManager_I.OnAsynGetListListener listener) {
		RequestParams rp = new RequestParams();
		// typeId is sent as given, so an empty string asks for the default type's scopes.
		rp.put("typeid", typeId);
		// The generic list handler reads the rows as Releasescope entities and reports data_error
		// on any failure.
		post("api/Shout/releasescopes", rp, new EntityHandlers.ListHandler(listener,
				EntityHandlers.of(Releasescope.class),
				DrabenoApplication.getContext().getString(R.string.data_error)), listener);
	}

	/** The valid times (Validtimelist) offered for a kind of item, e.g. 1 = bills. */
	public void getValidTimeList(int type, DrabenoManager_I.OnAsynGetListListener listener) {
		RequestParams rp = new RequestParams();
		rp.put("type", type);
		// type is sent as a number; the same generic list handler parses Validtimelist rows.
		post("api/Shout/validtime", rp, new EntityHandlers.ListHandler(listener,
				EntityHandlers.of(Validtimelist.class),
				DrabenoApplication.getContext().getString(R.string.data_error)), listener);
	}

	/**
	 * A shout pushed to this device (key_type "5", key_value its JSON: hyhid, from_uid, to_uid,
	 * caption, msg_type, ctime and activetime in seconds, speech, speechtime in ms, litpic,
	 * from_user_head, from_user_name, maxReplycount): kept in the local shout list as unread,
	 * then the received list is told to reload and a notice is shown.
	 */
	public void handleShoutMessage(Context context, String keyType, String keyValue, String title,
			String description) {
		// With no signed-in user the push is ignored entirely: nothing is saved, broadcast or
		// shown.
		User user = DrabenoService.getInstance().getCurrentUser(context);
		if (user == null) {
			return;
		}
		DrabenoDBHelper<ShoutContent> dbHelper = null;
		try {
			// A keyValue that is not valid JSON throws here and leads to the early return below.
			JSONObject push = new Response(keyValue).getJSONObject();
			ShoutContent content = new ShoutContent();
			content.hyhid = push.optLong("hyhid");
			// The row's id is the hyhid, so the local row and the server shout share one key.
			content.id = content.hyhid;
			content.myuid = user.id;
			content.from_uid = push.optLong("from_uid");
			// A push without to_uid is taken as addressed to the current user.
			content.to_uid = push.optLong("to_uid", user.id);
			content.msg_type = push.optInt("msg_type", 102);
			content.caption = push.optString("caption");
			// The push carries seconds and the row stores milliseconds, e.g. ctime 1700 becomes
			// 1,700,000 ms. activetime is converted the same way.
			content.ctime = push.optLong("ctime") * 1000L;
			content.updateTime = content.ctime;
			content.activetime = push.optLong("activetime") * 1000L;
			content.speechUrl = push.optString("speech");
			// speechtime arrives in milliseconds and is stored in whole seconds by integer
			// division, e.g. 2500 becomes 2.
			content.speechLength = push.optLong("speechtime") / 1000;
			content.unreadSpeech = true;
			content.litpic = push.optString("litpic");
			content.from_user_head = push.optString("from_user_head");
			content.from_user_name = push.optString("from_user_name");
			content.maxReplycount = push.optInt("maxReplycount");
			// A push without reply_users stores an empty JSON array text, so readers always get
			// parseable JSON.
			content.reply_users = push.has("reply_users") ? push.optString("reply_users") : "[]";
			content.is_read = 0;
			// The shout is expired once creation plus lifetime has passed. For example, ctime
			// 1,000,000 ms with activetime 60,000 ms is expired from 1,060,000 ms on, including
			// that instant.
			content.isExpire = content.ctime + content.activetime - System.currentTimeMillis() <= 0L;
			dbHelper = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
			dbHelper.save(content);
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or save failure returns before the broadcast, so receivers are never told
			// to reload a row that was not stored.
			return;
		} finally {
			// The helper is closed whether the save worked or not. A failure to close is only
			// printed.
			if (dbHelper != null) {
				try {
					dbHelper.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Sent only after a successful save, so the received list reloads with the new row
		// present.
		context.sendBroadcast(new Intent("roster.receive.update.hyh.message"));
		// The visible notice is skipped when both title and description are empty; the row and
		// broadcast still happen.
		if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(description)) {
			DrabenoService.getInstance().showPushMessage(keyType, keyValue, title, description);
		}
	}
}

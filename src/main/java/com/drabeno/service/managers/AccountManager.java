/*
 * Each method builds its page and filter parameters, posts to an account endpoint with auth, and
 * passes the reply to a handler built from StateResponseHandler around the caller's listener.
 * Nothing is sent unless StateResponseHandler.online(listener) returns true. The single instance
 * is created lazily by getInstance.
 */
package com.drabeno.service.managers;

import java.util.ArrayList;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.caltevel.www.entity.Bill;
import com.caltevel.www.entity.Businesslist;
import com.caltevel.www.entity.Incomelist;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's account: balance figures, account records and income. Every request
 * checks the network first and is answered in the state envelope.
 */
public class AccountManager {

	/**
	 * Created on the first getInstance call, without locking.
	 */
	static AccountManager instance = null;

	public static AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	/** The account figures (money, earn, pay, coupon, cash) as a User. */
	public void getAccountInfo(DrabenoManager_I.OnAsynGetOneListener listener) {
		if (StateResponseHandler.online(listener)) {
			// Sends no parameters; the reply's data is built into a User.
			HttpUtil.postWithAuth("api/account/info", true, new RequestParams(),
					StateResponseHandler.one(listener, User.class));
		}
	}

	/** Moves the activity coupon into the balance; the listener gets the server's message. */
	public void activityTopup(final DrabenoManager_I.OnAsynUpdateListener listener) {
		if (StateResponseHandler.online(listener)) {
			HttpUtil.postWithAuth("api/account/activitytopup", true, new RequestParams(),
					new StateResponseHandler(listener) {
						@Override
						void onState1(JSONObject json) throws Exception {
							// The reply's msg text is passed on as the result.
							listener.OnUpdateDone(json.getString("msg"));
						}
					});
		}
	}

	/** The account records, newest first, as Bill rows. */
	public void getAccountDetails(int page, int pageSize, DrabenoManager_I.OnAsynGetListListener listener) {
		if (StateResponseHandler.online(listener)) {
			RequestParams rp = new RequestParams();
			rp.put("page", page);
			rp.put("pageSize", pageSize);
			HttpUtil.postWithAuth("api/account/details", true, rp,
					StateResponseHandler.list(listener, Bill.class));
		}
	}

	/**
	 * Income from invited users: kind 0 from invited businesses, 1 from invited persons; a
	 * positive inviteUid keeps that invitee only. Rows are Businesslist.
	 */
	public void getInviteIncomeList(int page, int pageSize, int kind, long inviteUid,
			DrabenoManager_I.OnAsynGetListListener listener) {
		if (StateResponseHandler.online(listener)) {
			RequestParams rp = new RequestParams();
			rp.put("page", page);
			rp.put("pageSize", pageSize);
			rp.put("kind", kind);
			// Always sent, even when not positive; the doc above gives 0 or less as no filter.
			rp.put("invite_uid", inviteUid);
			HttpUtil.postWithAuth("api/account/inviteincome", true, rp,
					StateResponseHandler.list(listener, Businesslist.class));
		}
	}

	/**
	 * The income list chosen by uid as the server reads it: the user's own id or -1 gives the
	 * trade records (Bill rows), 0 or 1 the income per invitee from persons or businesses
	 * (Incomelist rows, which carry invite_uid).
	 */
	public void getIncomeList(int page, int pageSize, long uid, final DrabenoManager_I.OnAsynGetListListener listener) {
		if (StateResponseHandler.online(listener)) {
			RequestParams rp = new RequestParams();
			rp.put("page", page);
			rp.put("pageSize", pageSize);
			rp.put("uid", uid);
			// Uses its own handler because the rows come in two kinds.
			HttpUtil.postWithAuth("api/account/incomelist", true, rp, new StateResponseHandler(listener) {
				@Override
				void onState1(JSONObject json) throws Exception {
					JSONArray array = dataArray(json);
					ArrayList<DrabenoEntity_I> list = new ArrayList<DrabenoEntity_I>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject row = array.getJSONObject(i);
						// Example: a row with "invite_uid" becomes an Incomelist and a row without
						// it becomes a Bill, so one reply may mix both.
						list.add(row.has("invite_uid") ? new Incomelist(row) : new Bill(row));
					}
					listener.OnGetListDone(list);
				}
			});
		}
	}
}

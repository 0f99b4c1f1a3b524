/*
 * Lists the signed-in user's friends and changes the user's marks on one friend. getFriendList is
 * a two-step chain: first the IM SDK's friend list, then a server request that sends those ids and
 * a keyword. Its reply is parsed into Contacts through StateResponseHandler.list. The mark methods
 * (setStar, setBlacklist, deleteFriend) build their parameters and all go through send. send
 * checks the network and hands the listener "1" when the reply has state 1.
 */
package com.drabeno.service.managers;

import java.util.List;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.HttpUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.Contacts;
import com.loopj.android.http.RequestParams;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import org.json.JSONObject;

/**
 * The signed-in user's friends. Who is a friend comes from the IM friend list; the friend's
 * profile and the user's own marks on it (star, blacklist, notes) are kept by the server. Every
 * request checks the network first and is answered in the state envelope.
 */
public class FriendManager {

	/**
	 * Created on the first getInstance call and shared by every caller afterwards; the class keeps
	 * no other state.
	 */
	static FriendManager instance = null;

	public static FriendManager getInstance() {
		if (instance == null) {
			instance = new FriendManager();
		}
		return instance;
	}

	/**
	 * The IM friends as Contacts (id = the friend's user id); a non-empty keyword keeps those whose
	 * nickname, username or notes contain it.
	 */
	public void getFriendList(final String keyword, final DrabenoManager_I.OnAsynGetListListener listener) {
		// When offline, the listener gets "-1" with network_error and neither the IM SDK nor the
		// server is asked.
		if (!StateResponseHandler.online(listener)) {
			return;
		}
		// The IM list is read first because its identifiers become the fids the server filters and
		// enriches.
		TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
			@Override
			public void onError(int code, String desc) {
				// The IM error code and description are dropped; the listener always sees code
				// "-1" with data_error.
				listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
			}

			@Override
			public void onSuccess(List<TIMUserProfile> profiles) {
				// The identifiers are joined with commas and no trailing separator, e.g. friends
				// 12 and 34 give "12,34". An empty IM list sends "".
				StringBuilder fids = new StringBuilder();
				for (TIMUserProfile p : profiles) {
					if (fids.length() > 0) {
						fids.append(',');
					}
					fids.append(p.getIdentifier());
				}
				RequestParams rp = new RequestParams();
				rp.put("fids", fids.toString());
				// A null keyword is sent as an empty string.
				rp.put("keyword", keyword == null ? "" : keyword);
				HttpUtil.postWithAuth("api/Friend/getFriendList", true, rp,
						StateResponseHandler.list(listener, Contacts.class));
			}
		});
	}

	/** Marks (1) or unmarks (0) the friend as a star friend; the listener gets "1". */
	public void setStar(long fid, int isstar, DrabenoManager_I.OnAsynRequestListener listener) {
		RequestParams rp = new RequestParams();
		rp.put("fid", fid);
		rp.put("isstar", isstar);
		send("api/Friend/setStar", rp, listener);
	}

	/** Puts the friend on (1) or takes them off (0) the blacklist; the listener gets "1". */
	public void setBlacklist(long fid, int isblacklist, DrabenoManager_I.OnAsynRequestListener listener) {
		RequestParams rp = new RequestParams();
		rp.put("fid", fid);
		rp.put("isblacklist", isblacklist);
		send("api/Friend/setBlacklist", rp, listener);
	}

	/** Forgets the friend on the server (the IM friendship is ended by the caller); gives "1". */
	public void deleteFriend(long fid, DrabenoManager_I.OnAsynRequestListener listener) {
		RequestParams rp = new RequestParams();
		rp.put("fid", fid);
		send("api/Friend/delete", rp, listener);
	}

	/**
	 * Holds the offline check for all mark requests, so the public methods only build parameters.
	 * State 1 gives "1"; any other state passes the server's msg.
	 */
	private void send(String path, RequestParams rp, final DrabenoManager_I.OnAsynRequestListener listener) {
		if (StateResponseHandler.online(listener)) {
			HttpUtil.postWithAuth(path, true, rp, new StateResponseHandler(listener) {
				@Override
				void onState1(JSONObject json) throws Exception {
					listener.OnAsynRequestCallBack("1");
				}
			});
		}
	}
}

/*
 * Works across three stores: the IM service (logout, friend list, conversations), the local
 * database through DrabenoDBHelper and direct deletes on the shared database, and server requests
 * through StateResponseHandler. getFriendInfo chains the IM friend-list lookup into fetchFriend,
 * so the server's card is marked with the IM answer. tableOf gives the direct deletes the same
 * table name the entity is stored under.
 */
package com.drabeno.service.managers;

import java.util.ArrayList;
import java.util.List;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.basic.DrabenoEntity;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.caltevel.www.entity.Contacts;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.NearHintMsg;
import com.loopj.android.http.RequestParams;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import org.json.JSONObject;

/**
 * The chat side of the session: leaving the IM service, the like/comment hints kept by the push
 * receivers, a friend's card and dropping a friend's chat.
 */
public class ChatManager {

	static ChatManager instance = null;

	public static ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	/** Leaves the IM service when signed in; the callers then end the rest of the session. */
	public void disconnect() {
		// With no IM user there is nothing to leave.
		if (TIMManager.getInstance().getLoginUser() == null) {
			return;
		}
		// Both outcomes are ignored; the call returns without waiting for the logout to finish.
		TIMManager.getInstance().logout(new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
			}

			@Override
			public void onSuccess() {
			}
		});
	}

	/** The like/comment hints stored by the push receivers, newest first. */
	public ArrayList<NearHintMsg> getNearHintMsgList() {
		DrabenoDBHelper<NearHintMsg> helper = new DrabenoDBHelper<NearHintMsg>(NearHintMsg.class);
		try {
			return helper.query("", 0, "id desc");
		} finally {
			helper.close();
		}
	}

	/** Removes the stored hints whose read flag is isRead (the receivers store them as 0). */
	public void clearNearHintMsg(int isRead) {
		DrabenoDBHelper<NearHintMsg> helper = new DrabenoDBHelper<NearHintMsg>(NearHintMsg.class);
		try {
			// The query makes the table on first use, so the delete below always finds it.
			helper.query("", 1, "");
			// The flag is bound as an argument, so passing 0 removes the rows stored with isRead
			// 0.
			DrabenoDBHelper.openDatabase().delete(tableOf(NearHintMsg.class), "isRead=?",
					new String[] { String.valueOf(isRead) });
		} finally {
			helper.close();
		}
	}

	/**
	 * The card of user fid with the signed-in user's marks on it; isfriend is 1 when fid is on the
	 * IM friend list.
	 */
	public void getFriendInfo(final long fid, final DrabenoManager_I.OnAsynGetOneListener listener) {
		// When offline, no IM or server request is made.
		if (!StateResponseHandler.online(listener)) {
			return;
		}
		TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
			@Override
			public void onError(int code, String desc) {
				// A failed friend-list lookup does not stop the request; the card is simply marked
				// as not a friend.
				fetchFriend(fid, false, listener);
			}

			@Override
			public void onSuccess(List<TIMUserProfile> profiles) {
				boolean isFriend = false;
				for (TIMUserProfile p : profiles) {
					// Compares the id as text with each IM identifier; for example, fid 1024
					// matches the identifier "1024".
					isFriend |= String.valueOf(fid).equals(p.getIdentifier());
				}
				fetchFriend(fid, isFriend, listener);
			}
		});
	}

	final void fetchFriend(long fid, final boolean isFriend, final DrabenoManager_I.OnAsynGetOneListener listener) {
		RequestParams rp = new RequestParams();
		rp.put("fid", fid);
		HttpUtil.postWithAuth("api/Friend/getFriendInfo", true, rp, new StateResponseHandler(listener) {
			@Override
			void onState1(JSONObject json) throws Exception {
				Friend friend = new Friend(dataObject(json));
				// Replaces whatever isfriend value the server sent.
				friend.isfriend = isFriend ? 1 : 0;
				listener.OnGetOneDone(friend);
			}
		});
	}

	/**
	 * Drops what is kept of the chat with user fid: the IM conversation and the signed-in user's
	 * stored friend and contact rows of fid.
	 */
	public void deleteConversation(long fid) {
		// The IM conversation is removed first, whatever happens to the local rows afterwards.
		TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, String.valueOf(fid));
		User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
		// With nobody signed in, uid 0 is used, so only rows stored under uid 0 are removed.
		long uid = user != null ? user.id : 0;
		// Shared by both deletes, in placeholder order: fid, then uid.
		String[] args = new String[] { String.valueOf(fid), String.valueOf(uid) };
		DrabenoDBHelper<Friend> friends = new DrabenoDBHelper<Friend>(Friend.class);
		DrabenoDBHelper<Contacts> contacts = new DrabenoDBHelper<Contacts>(Contacts.class);
		try {
			// The queries make the tables on first use, so the deletes below always find them.
			friends.query("", 1, "");
			contacts.query("", 1, "");
			DrabenoDBHelper.openDatabase().delete(tableOf(Friend.class), "fid=? and uid=?", args);
			DrabenoDBHelper.openDatabase().delete(tableOf(Contacts.class), "fid=? and uid=?", args);
		} finally {
			// Both helpers are closed even when a delete throws.
			friends.close();
			contacts.close();
		}
	}

	private static String tableOf(Class<?> c) {
		DrabenoEntity.TableInfo info = c.getAnnotation(DrabenoEntity.TableInfo.class);
		// Uses the TableInfo name when the class has the annotation; otherwise, for example, an
		// unannotated Friend gives "Friend".
		return info != null ? info.tableName() : c.getSimpleName();
	}
}

/*
 * Tests for the request managers. Each test seeds the server that BackendTestCase provides, calls
 * one manager singleton with an Answer as its listener, and reads back what that listener
 * received. Answer implements the list, single-entity and plain-request listeners together, so one
 * object serves any manager call. A failure becomes a String that starts with "fail:", so a test
 * can tell it from a success by its type or its prefix. Some tests chain calls and feed one
 * answer, such as a publish range or an order id, into the next request.
 */
package com.drabeno.service.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltevel.www.entity.Adv;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.NearMsg;
import com.caltevel.www.entity.PubRange;
import com.caltevel.www.entity.Releasescope;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.entity.User;
import com.loopj.android.http.RequestParams;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import backend.AccountApi;
import backend.BackendTestCase;
import backend.KeywordApi;
import backend.NearApi;

/** Each manager sends its request to the backend and hands the answer to the caller's listener. */
public class ManagersTest extends BackendTestCase {

	/** Keeps the list, or the failure message as a String. */
	static class Answer implements DrabenoManager_I.OnAsynGetListListener, DrabenoManager_I.OnAsynGetOneListener,
			DrabenoManager_I.OnAsynRequestListener {
		/**
		 * Holds the last answer delivered. It is an AtomicReference so that a value set from a
		 * callback thread is seen by the test thread. Every listener method overwrites it, so a
		 * later callback would replace an earlier one, and each request gets its own Answer.
		 */
		final AtomicReference<Object> value = new AtomicReference<>();

		@Override
		public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
			value.set(list);
		}

		@Override
		public void OnGetOneDone(DrabenoEntity_I entity) {
			value.set(entity);
		}

		@Override
		public void OnAsynRequestCallBack(Object result) {
			value.set(result);
		}

		@Override
		public void OnAsynRequestFail(String code, String msg) {
			// The code is dropped and only msg is kept, behind the "fail:" prefix that
			// aBalancePaymentGoesThroughOnlyWhenTheBalanceCoversIt checks for.
			value.set("fail:" + msg);
		}

		/**
		 * Passes the reference to the BackendTestCase await helper and returns what it yields.
		 * Callers cast the result to the type that the called manager delivers.
		 */
		Object get() {
			return await(value);
		}
	}

	@Test
	public void releaseScopesOfOneShoutType() {
		// Only the second scope carries the id "2" that is asked for below, so the list should
		// hold that scope alone, with range 5000.
		server.addValidTime(0, 3600, "1 hour", 1);
		server.addReleaseScope("1", 3000, "3 km", 1, 3600, 10);
		server.addReleaseScope("2", 5000, "5 km", 2, 3600, 20);
		Answer answer = new Answer();
		ShoutManager.getInstance().getReleaseScopes("2", answer);
		ArrayList<?> list = (ArrayList<?>) answer.get();
		assertEquals(1, list.size());
		assertEquals(5000, ((Releasescope) list.get(0)).range);
	}

	@Test
	public void adsOfTheClientAndCityAreListedAndKeptLocally() {
		// Three ads: the first names the requested city Hangzhou, the second names Beijing, and
		// the third has 2 as its first argument where the others have 0. Only the first is
		// expected back.
		server.addAdv(0, false, "http://x/a.png", "http://x/page", "", "Hangzhou", "", "");
		server.addAdv(0, false, "http://x/b.png", "", "", "Beijing", "", "");
		server.addAdv(2, false, "http://x/c.png", "", "", "", "", "");
		Answer answer = new Answer();
		SystemManager.getInstance().advlist(1, 1000, "Zhejiang", "Hangzhou", "", "", 0, 720, 280, answer);
		assertEquals("http://x/a.png", ((Adv) ((ArrayList<?>) answer.get()).get(0)).ad_litpic);
		// getClientAdvList(0) reads the copy that advlist kept, so it holds the one Hangzhou ad
		// together with its page url.
		PageList kept = SystemManager.getInstance().getClientAdvList(0);
		assertEquals(1, kept.size());
		assertEquals("http://x/page", ((Adv) kept.get(0)).url);
	}

	@Test
	public void aNearbyPostGoesIntoAPublishRange() {
		register("13800000011", "secret1");
		NearApi.addPubRange(server, 3000, "3 km", "near", 1, false);
		Answer ranges = new Answer();
		NearManager.getInstance().getPubRangeList(ranges);
		PubRange range = (PubRange) ((ArrayList<?>) ranges.get()).get(0);
		RequestParams params = new RequestParams();
		params.put("content", "hello");
		params.put("long", "120.1");
		params.put("lat", "30.2");
		params.put("address", "Wensan Road");
		// The range for the post comes from the previous answer, so publishing depends on
		// getPubRangeList having succeeded.
		params.put("range", range.range);
		Answer published = new Answer();
		NearManager.getInstance().publishNearMsg(params, published);
		// A positive id shows that the server stored the post.
		assertTrue(((NearMsg) published.get()).id > 0);
	}

	@Test
	public void aBalancePaymentGoesThroughOnlyWhenTheBalanceCoversIt() {
		User me = register("13800000012", "secret1");
		// A balance of 50 against an order of 80, so the first payment must come back as a
		// failure.
		AccountApi.deposit(server, me.id, 50, "top-up");
		long order = KeywordApi.addOrder(server, me.id, "coffee", 80, 7);
		Answer refused = new Answer();
		PayManager.getInstance().requestPay("consume", String.valueOf(order), 80, 1, refused);
		assertTrue(String.valueOf(refused.get()).startsWith("fail:"));

		// 50 + 40 = 90 now covers 80. After paying, 90 - 80 = 10 is left, which getAccountInfo
		// should report.
		AccountApi.deposit(server, me.id, 40, "top-up");
		Answer paid = new Answer();
		PayManager.getInstance().requestPay("consume", String.valueOf(order), 80, 1, paid);
		assertTrue(String.valueOf(paid.get()), paid.get() instanceof DrabenoEntity_I);
		Answer account = new Answer();
		AccountManager.getInstance().getAccountInfo(account);
		assertEquals(10.0, ((User) account.get()).money, 0.001);
	}

	@Test
	public void aStarredFriendShowsStarredOnItsCard() {
		User other = register("13800000013", "secret1");
		User me = register("13800000014", "secret1");
		// An IM sign-in as me and a friend request to other come first, so that other is a friend
		// whose star setStar can change. Both calls get null callbacks.
		TIMManager.getInstance().login(String.valueOf(me.id), "sig", null);
		TIMAddFriendRequest request = new TIMAddFriendRequest();
		request.setIdentifier(String.valueOf(other.id));
		TIMFriendshipManager.getInstance().addFriend(Collections.singletonList(request), null);

		Answer star = new Answer();
		FriendManager.getInstance().setStar(other.id, 1, star);
		// setStar answers with the plain result "1". The card from ChatManager must then show the
		// same star and the friend's id.
		assertEquals("1", star.get());
		Answer card = new Answer();
		ChatManager.getInstance().getFriendInfo(other.id, card);
		Friend friend = (Friend) card.get();
		assertEquals(1, friend.isstar);
		assertEquals(other.id, friend.fid);
	}
}

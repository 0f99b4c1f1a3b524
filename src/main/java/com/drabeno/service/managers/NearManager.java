/*
 * Reads and publishes nearby data over authenticated POSTs. Every method follows the same shape:
 * StateResponseHandler.online gates the call, and then HttpUtil.postWithAuth sends either the
 * caller's RequestParams or an empty set. A list or one handler then turns the reply into entities
 * of the stated class. Callers own the parameter objects they pass in, and getActivityList adds a
 * key to them.
 */
package com.drabeno.service.managers;

import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.HttpUtil;
import com.caltevel.www.entity.Joiner;
import com.caltevel.www.entity.ListActivityBean;
import com.caltevel.www.entity.NearActivities;
import com.caltevel.www.entity.NearMsg;
import com.caltevel.www.entity.Partner;
import com.caltevel.www.entity.PubRange;
import com.loopj.android.http.RequestParams;

/**
 * Nearby posts, publish ranges, partners and activities. Every request checks the network first
 * (offline: "-1" network_error, nothing sent) and is answered in the state envelope.
 */
public class NearManager {

	/**
	 * Created lazily by getInstance and shared by all callers.
	 */
	static NearManager instance = null;

	public static NearManager getInstance() {
		if (instance == null) {
			instance = new NearManager();
		}
		return instance;
	}

	/**
	 * The user's activities, one page (page, pageSize, status in rp); type "in" lists those not
	 * ended yet, "end" the ended ones. Rows are ListActivityBean.
	 */
	public void getActivityList(RequestParams rp, String type, DrabenoManager_I.OnAsynGetListListener listener) {
		// The type key is added only after the network check passes, so an offline call leaves rp
		// untouched.
		if (StateResponseHandler.online(listener)) {
			// Writes into the caller's own RequestParams, so a reused rp still carries this type
			// on later calls.
			rp.put("type", type);
			HttpUtil.postWithAuth("api/Activity/getActivityList", true, rp,
					StateResponseHandler.list(listener, ListActivityBean.class));
		}
	}

	/** One activity (id in rp) as the viewer sees it, status 1 when the viewer has joined. */
	public void getActivityDetail(RequestParams rp, DrabenoManager_I.OnAsynGetOneListener listener) {
		if (StateResponseHandler.online(listener)) {
			HttpUtil.postWithAuth("api/Activity/getActivityDetail", true, rp,
					StateResponseHandler.one(listener, NearActivities.class));
		}
	}

	/** The people who joined an activity (activity_id in rp). */
	public void getActivityJoiners(RequestParams rp, DrabenoManager_I.OnAsynGetListListener listener) {
		if (StateResponseHandler.online(listener)) {
			HttpUtil.postWithAuth("api/Activity/getActivityJoiners", true, rp,
					StateResponseHandler.list(listener, Joiner.class));
		}
	}

	/** The ranges a post can be published in, by sort order. */
	public void getPubRangeList(DrabenoManager_I.OnAsynGetListListener listener) {
		if (StateResponseHandler.online(listener)) {
			// No filters are needed, so a fresh empty parameter set is sent.
			HttpUtil.postWithAuth("api/Nearby/getPubRanges", true, new RequestParams(),
					StateResponseHandler.list(listener, PubRange.class));
		}
	}

	/** The farther ranges that are bought by price (PriceRangeActivity takes their id as typeid). */
	public void getFarRangeList(DrabenoManager_I.OnAsynGetListListener listener) {
		if (StateResponseHandler.online(listener)) {
			HttpUtil.postWithAuth("api/Nearby/getFarRanges", true, new RequestParams(),
					StateResponseHandler.list(listener, PubRange.class));
		}
	}

	/**
	 * Publishes a nearby post (attachment, content, long, lat, address, range, share_pageinfo in
	 * rp); answers the stored post.
	 */
	public void publishNearMsg(RequestParams rp, DrabenoManager_I.OnAsynGetOneListener listener) {
		if (StateResponseHandler.online(listener)) {
			// The reply's data object becomes one NearMsg. A reply with a missing or null data is
			// reported as data_error.
			HttpUtil.postWithAuth("api/Nearby/publish", true, rp,
					StateResponseHandler.one(listener, NearMsg.class));
		}
	}

	/** A nearby post with what followed it (page, pageSize, nid in rp); the post comes first. */
	public void getNearDetailList(RequestParams rp, DrabenoManager_I.OnAsynGetListListener listener) {
		if (StateResponseHandler.online(listener)) {
			// The post and its follow-ups arrive as one flat list, so callers take element 0 as
			// the post.
			HttpUtil.postWithAuth("api/Nearby/getNearDetail", true, rp,
					StateResponseHandler.list(listener, NearMsg.class));
		}
	}

	/** The partners, one page (page, pageSize in rp). */
	public void getPartnerList(RequestParams rp, DrabenoManager_I.OnAsynGetListListener listener) {
		if (StateResponseHandler.online(listener)) {
			HttpUtil.postWithAuth("api/Nearby/getPartners", true, rp,
					StateResponseHandler.list(listener, Partner.class));
		}
	}
}

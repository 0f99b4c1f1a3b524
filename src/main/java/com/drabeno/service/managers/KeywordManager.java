/*
 * Reads one page of the signed-in user's paid keyword orders. The network check and the parsing of
 * rows into KeywordHistory entities are both left to StateResponseHandler.
 */
package com.drabeno.service.managers;

import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.HttpUtil;
import com.caltevel.www.entity.KeywordHistory;
import com.loopj.android.http.RequestParams;

/**
 * Keywords bought by the signed-in user. Requests check the network first and are answered in
 * the state envelope.
 */
public class KeywordManager {

	static KeywordManager instance = null;

	public static KeywordManager getInstance() {
		if (instance == null) {
			instance = new KeywordManager();
		}
		return instance;
	}

	/** One page of the paid keyword orders, newest first, as KeywordHistory rows. */
	public void getKeywordHistory(int page, DrabenoManager_I.OnAsynGetListListener listener) {
		if (StateResponseHandler.online(listener)) {
			RequestParams rp = new RequestParams();
			// page goes to the server unchanged; any range check is the server's.
			rp.put("page", page);
			HttpUtil.postWithAuth("api/keyword/history", true, rp,
					StateResponseHandler.list(listener, KeywordHistory.class));
		}
	}
}

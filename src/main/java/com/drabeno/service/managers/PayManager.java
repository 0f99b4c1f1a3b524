/*
 * Starts one payment request and hands the server's answer back as a single Pay entity. The
 * network check, the envelope reading and the entity building all happen in StateResponseHandler.
 */
package com.drabeno.service.managers;

import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.HttpUtil;
import com.caltevel.www.entity.Pay;
import com.loopj.android.http.RequestParams;

/**
 * Payments of the signed-in user. Requests check the network first and are answered in the state
 * envelope.
 */
public class PayManager {

	static PayManager instance = null;

	public static PayManager getInstance() {
		if (instance == null) {
			instance = new PayManager();
		}
		return instance;
	}

	/**
	 * Pays money for the order id under action ("consume" = an order of the user). payType 1 pays
	 * from the balance, 2 through WeChat. The listener gets a Pay whose sign is the receipt of a
	 * balance payment, or the JSON parameters of the WeChat pay request.
	 */
	public void requestPay(String action, String id, double money, int payType,
			DrabenoManager_I.OnAsynGetOneListener listener) {
		if (StateResponseHandler.online(listener)) {
			RequestParams rp = new RequestParams();
			rp.put("action", action);
			rp.put("id", id);
			// money is sent as the text of the double, e.g. 12.5 gives "12.5" and 10 gives "10.0";
			// any rounding is the server's.
			rp.put("money", String.valueOf(money));
			// payType is passed through unchecked; values other than 1 and 2 are left to the
			// server.
			rp.put("paytype", payType);
			HttpUtil.postWithAuth("api/Pay/requestPay", true, rp,
					StateResponseHandler.one(listener, Pay.class));
		}
	}
}

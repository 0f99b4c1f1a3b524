/*
 * Builds the signed bank-card payment request and turns the server's reply into callbacks for a
 * subclass. doInBackground takes three strings: password type, pay password and verify code. It
 * combines them with the card, the user and order held by payManager, and passes the JSON through
 * RequestHelper.buildRequest tagged TRANS_BANKCARD_SIGN_PAY. Replies arrive through
 * onSuccessResult or onPayResponse, which reshape the response into PayResult JSON. They then call
 * one of the abstract hooks; handleAll decides whether codes starting 7003 or 99999 go back to
 * BasePayTask instead.
 */
package com.zenbevio.secure.pay;

import android.content.Context;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.PayInfo;
import com.zenbevio.secure.model.PayOrder;
import com.zenbevio.secure.model.PayResult;
import com.zenbevio.secure.model.UserInfo;
import com.zenbevio.secure.util.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BankCardPayTask extends BasePayTask {
	BankCard bankCard;
	/**
	 * When true, codes starting 7003 or 99999 are handled by this class instead of
	 * BasePayTask.onPayResponse; only the five-argument constructor sets it.
	 */
	private boolean handleAll = false;
	
	/**
	 * The constructors differ only in whether an int macUpdate or a String versionUpdate goes to
	 * BasePayTask.
	 */
	public BankCardPayTask(Context context, PayInfo payInfo,
			BankCard bankCard, int macUpdate) {
		super(context, payInfo, macUpdate);
		this.bankCard = bankCard;
	}
	
	public BankCardPayTask(Context context, PayInfo payInfo,
			BankCard bankCard, String versionUpdate) {
		super(context, payInfo, versionUpdate);
		this.bankCard = bankCard;
	}
	

	public BankCardPayTask(Context context, PayInfo payInfo,
			BankCard bankCard, String versionUpdate, boolean handleAll) {
		super(context, payInfo, versionUpdate);
		this.bankCard = bankCard;
		this.handleAll = handleAll;
	}

	@Override
	protected Object doInBackground(Object... payType) {
		// The cast works only when the runtime array is a String[], so a caller must pass a
		// String[] rather than loose objects.
		return buildSignParams((String[])payType);
	}

	/**
	 * Needs at least three entries (0 type_passwd, 1 pay_passwd, 2 verify_code), or indexing
	 * throws; returns null after reporting 1005 when there is no card.
	 */
	protected JSONObject buildSignParams(String... payType) {
		JSONObject jx = null;
		if(null == bankCard){
			// Without a card nothing is sent: the failure result goes straight to payManager and
			// no request is built.
			payManager.sendResult(new PayResult("{'ret_code':'1005','ret_msg':'支付处理失败!'}"));
			return null;
		}
		String type_passwd = payType[0];
		String pay_passwd = payType[1];
		String verify_code = payType[2];
		UserInfo user = payManager.getUser();
		PayOrder pi = payManager.getPayOrder();

		// The base request carries context and order data; the fields below are added on top
		// before signing.
		jx = RequestHelper.createBaseRequest(context, pi);

		try {
			jx.put("user_id", pi.userId);
			jx.put("oid_userno",user.oidUserNo);
			jx.put("user_login",user.userLogin);
			jx.put("token",user.token);
			if("0".equals("0")){
				// cardType "0" gives pay_type "2"; any other card type gives "3".
				jx.put("pay_type",bankCard.cardType.equals("0")?"2":"3");
			}else{
				jx.put("pay_type",bankCard.cardType.equals("0")?"D":"E");
			}
			jx.put("cardno",bankCard.cardNo);
			jx.put("bankcode",bankCard.bankCode);
			// cust_name is always sent as an empty string.
			jx.put("cust_name","");
			jx.put("acctname",bankCard.acctName);
			jx.put("bind_mob",bankCard.bindMob);
			jx.put("validate",bankCard.validate);
			jx.put("cvv2",bankCard.cvv2);
			jx.put("idtype",pi.idType);
			jx.put("idno",bankCard.idNo);
			jx.put("agreementno",bankCard.agreementNo);

			jx.put("flag_wcard","1");

			jx.put("type_passwd", type_passwd);
			jx.put("pay_passwd", pay_passwd);
			jx.put("verify_code", verify_code);
		} catch (JSONException e) {
		}
		// Must run last, after every field is put, since it builds the final request from the
		// complete object.
		jx = RequestHelper.buildRequest(jx, pi,TransType.TRANS_BANKCARD_SIGN_PAY);
		return jx;
	}

	/**
	 * Called only when resultCode is exactly "100000", with the response's type_passwd or "" if
	 * absent.
	 */
	public abstract void onPasswordRequired(String typePasswd);

	/**
	 * Called only from onSuccessResult.
	 */
	public abstract void onPayResult(PayResult result);
	/**
	 * Receives the reshaped result plus the response's own ret_code, which may differ from the
	 * code placed in the result.
	 */
	public abstract void onPayResultWithCode(PayResult result, String retCode);
	
	/**
	 * Called for any result code ending in 888888.
	 */
	public abstract void onUserCancelled();
	
	/**
	 * 交易成功
	 */
	@Override
	public void onSuccessResult(JSONObject m) {
		// Copies order fields into a 0000 result, mapping partner_sign to sign and
		// partner_sign_type to sign_type; absent fields become "". A JSONException is only
		// printed, so no callback fires then.
		JSONObject result;
		try {
			result = new JSONObject("{'ret_code':'0000','ret_msg':'交易成功!'}");
			result.put("dt_order", m.optString("dt_order",""));
			result.put("info_order", m.optString("info_order",""));
			result.put("money_order",m.optString("money_order",""));
			result.put("no_order", m.optString("no_order",""));
			result.put("oid_partner", m.optString("oid_partner",""));
			result.put("result_pay", m.optString("result_pay",""));
			result.put("settle_date", m.optString("settle_date",""));
			result.put("sign", m.optString("partner_sign",""));
			result.put("sign_type", m.optString("partner_sign_type",""));
			result.put("info_order", m.optString("info_order",""));
			result.put("oid_paybill", m.optString("oid_paybill",""));
			result.put("agreementno", m.optString("agreementno",""));
			onPayResult(new PayResult(result.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 交易失败
	 */
	@Override
	public void onPayResponse(JSONObject m, String resultCode, String resultMsg) {
		// Checked first, so with handleAll false a code such as "7003…" goes to the base class
		// even if it also ends in 888888; with handleAll true it falls through to the checks
		// below.
		if((resultCode.startsWith("7003") || resultCode.startsWith("99999")) && !handleAll){
			super.onPayResponse(m, resultCode, resultMsg);
		}else if (resultCode.endsWith("888888")) {
			onUserCancelled();
		} else if (resultCode.endsWith("032008") || resultCode.endsWith("012005")) {//支付处理中
			try {
				JSONObject result = new JSONObject();
				result.put("ret_code", "2008");
				result.put("ret_msg", m.optString("ret_msg",""));
				result.put("dt_order", m.optString("dt_order",""));
				result.put("info_order", m.optString("info_order",""));
				result.put("money_order",m.optString("money_order",""));
				result.put("no_order",m.optString("no_order",""));
				result.put("oid_partner",m.optString("oid_partner",""));
				result.put("result_pay","PROCESSING");
				result.put("settle_date",m.optString("settle_date",""));
				result.put("sign",m.optString("partner_sign",""));
				result.put("sign_type",m.optString("partner_sign_type",""));
				result.put("info_order",m.optString("info_order",""));
				result.put("oid_paybill", m.optString("oid_paybill",""));
				onPayResultWithCode(new PayResult(result.toString()),m.optString("ret_code",""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			try {
				// Starts from the 1005 template but replaces ret_msg with the server's message, or
				// "" when the response has none.
				JSONObject result = new JSONObject("{'ret_code':'1005','ret_msg':'支付处理失败!'}");
				result.put("ret_msg", m.optString("ret_msg",""));
				result.put("dt_order", m.optString("dt_order",""));
				result.put("info_order", m.optString("info_order",""));
				result.put("money_order",m.optString("money_order",""));
				result.put("no_order", m.optString("no_order",""));
				result.put("oid_partner", m.optString("oid_partner",""));
				result.put("result_pay", m.optString("result_pay",""));
				result.put("settle_date", m.optString("settle_date",""));
				result.put("sign", m.optString("partner_sign",""));
				result.put("sign_type", m.optString("partner_sign_type",""));
				result.put("info_order", m.optString("info_order",""));
				result.put("oid_paybill", m.optString("oid_paybill",""));
				// An exact "100000" asks for a password instead, and the result built above is
				// discarded.
				if(resultCode.equals("100000")){
					onPasswordRequired(m.optString("type_passwd",""));
				}else{
					onPayResultWithCode(new PayResult(result.toString()),m.optString("ret_code",""));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

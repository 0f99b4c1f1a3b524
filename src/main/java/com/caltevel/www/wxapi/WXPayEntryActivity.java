/*
 * An activity whose only job is to be handed an intent. It builds an IWXAPI with the configured
 * app id and lets handleIntent call back onReq or onResp. It finishes at once when handleIntent
 * does not accept the intent.
 */
package com.caltevel.www.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.drabeno.config.Conf;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives the answer of a WeChat payment through handleIntent, hands its result code to the pay
 * screen (broadcast "we.chat.pay.callback", String extra "errCode", "0" = paid) and closes itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, Conf.WX_APP_ID);
		if (!wxApi.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one the reused
		// instance was first created with.
		setIntent(intent);
		if (!wxApi.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("-WXPayEntryActivity-", "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("-WXPayEntryActivity-", "onResp " + resp.errCode);
		// Only payment answers are broadcast; any other response type still closes the activity
		// below.
		if (resp.getType() == BaseResp.TYPE_PAY) {
			Intent intent = new Intent("we.chat.pay.callback");
			intent.putExtra("errCode", String.valueOf(resp.errCode));
			sendBroadcast(intent);
		}
		finish();
	}
}

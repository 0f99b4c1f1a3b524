/*
 * Receives WeChat SDK callbacks and turns each response into a user-facing result. The WeChat
 * intent is handed to the SDK, which calls back onReq or onResp on this activity. A successful
 * login passes its auth code to WXhttp to fetch an access token, and every other outcome shows a
 * toast. The activity then finishes in every case.
 */
package com.caltevel.www.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.sample.WXhttp;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID", false);
		// Passing this as the handler routes the parsed request or response to onReq or onResp.
		wxApi.handleIntent(this.getIntent(), this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onReq(BaseReq req) {
		Log.e("-WXEntryActivity-", "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("-WXEntryActivity-", "onResp");
		switch (resp.errCode) {

		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(getApplicationContext(), "发送被拒绝", Toast.LENGTH_LONG).show();
			break;

		case BaseResp.ErrCode.ERR_OK:
			// type 2 is a message sent to WeChat (share); anything else is treated as an auth response
			if (2 == resp.getType()) {
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
			}else{
				// The cast assumes that any successful response that isn't a share is a
				// SendAuth.Resp; another response type would throw ClassCastException.
				String code = ((SendAuth.Resp) resp).code;
				WXhttp task = new WXhttp(code,this);
				task.getAccess_token();
			}
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(getApplicationContext(), "用户取消", Toast.LENGTH_LONG).show();
			break;

		default:
			Toast.makeText(getApplicationContext(), "用户返回", Toast.LENGTH_LONG).show();
			break;

		}
		// Runs after every branch, so the activity never stays on screen after a callback.
		finish();
	}
}

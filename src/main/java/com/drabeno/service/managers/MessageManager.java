/*
 * Fetches system messages from the server and stores the raw data string in the "Message" entry of
 * DrabenoApplication.systemSp. fetchMessage shows a loading dialog and checks the network. It then
 * posts an authenticated request and reports back through an OnAsynGetOneListener. On success the
 * listener receives a new, empty MessageCenter object, so callers read the message content from
 * the stored preference. Every failure, whether offline, an HTTP error, a bad state or an
 * unreadable body, is reported with code "-1".
 */
package com.drabeno.service.managers;

import android.app.Activity;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.NetUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.MessageCenter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class MessageManager {
	
	/**
	 * Created on first getInstance call and then shared by all callers.
	 */
	static MessageManager instance = null;

	public static MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	/**
	 * 获取系统消息并保存到本地
	 * @param context
	 * @param listener
	 */
	public void fetchMessage(Activity context,final DrabenoManager_I.OnAsynGetOneListener listener) {
		// The loading dialog is shown before the network check, so it also appears when the
		// request is never sent.
		DrabenoAlertDialog.loadDialog(context);
		RequestParams params = new RequestParams();
		if(NetUtil.isNetworkAvailable()){
			HttpUtil.postWithAuth("api/System/getmessage", true, params, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {		
					listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
					// The stored value is read with "-1" as its default when no message has been
					// saved yet.
					String messa=DrabenoApplication.systemSp.getString("Message", "-1");
					Response response =null;
					try {
						response = new Response(new String(responseBody));
						JSONObject json = response.getJSONObject();
						int state = json.getInt("state");
					    String msg=json.getString("msg");
						// Success needs state equal to 1 and a non-null data field; any other
						// outcome passes the server's msg to the listener.
						if(state==1){
							if(json.has("data")&&!json.isNull("data")){
								String data=json.getString("data");
								if(messa.equals("-1")){
									// Both branches overwrite "Message" with the new data string,
									// whether or not a value was stored before.
									DrabenoApplication.systemSp.edit().putString("Message",data).commit();
								}else{
									DrabenoApplication.systemSp.edit().putString("Message",data).commit();
								}
								MessageCenter msgCenter=new MessageCenter();
								listener.OnGetOneDone(msgCenter);
							}else{
								listener.OnAsynRequestFail("-1",msg);
							}
						}else{
							listener.OnAsynRequestFail("-1",msg);
						}
					} catch (Exception e) {
						// A body that is not JSON, or one missing state or msg, ends up here and
						// is reported as request_fail.
						listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
					}finally{
						// The response is released whether parsing succeeded or threw; an error
						// during release is printed and not passed on.
						if(response != null){
							try {
								response.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}});
		}else{
			listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.detect_netconnet));
		}
	}
}

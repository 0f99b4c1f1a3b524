/*
 * Client calls for shop management: loading a goods item for editing, saving store details, adding
 * goods and saving edited goods. Each method checks the network first. It then sends an
 * authenticated request through HttpUtil and reports the outcome to the given listener with code
 * "-1" on any failure. Success requires HTTP 200 and a JSON body whose "status" is 1. editGoods
 * uses GET and maps the "data" object to a GoodsInfo. The other three POST, pass the server's
 * "message" string to onInsertDone on success, and pass that same field to OnAsynRequestFail when
 * status is not 1. No state is kept between calls apart from the shared instance.
 */
package com.drabeno.service.managers;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.NetUtil;
import com.google.gson.Gson;
import com.caltevel.www.R;
import com.caltevel.www.entity.GoodsInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class StoreGoodsManager {
	
	/**
	 * Created on first getInstance call and then shared by all callers.
	 */
	static StoreGoodsManager instance = null;

	public static StoreGoodsManager getInstance() {
		if (instance == null) {
			instance = new StoreGoodsManager();
		}
		return instance;
	}

	/**
	 * 得到编辑商品
	 * @param params
	 * @param listener
	 */
	public void editGoods(RequestParams params,final DrabenoManager_I.OnAsynGetOneListener listener) {
		if(NetUtil.isNetworkAvailable()){
			// This is the only GET in the class; it loads the current goods record, while the
			// goods_edit_do call in updateGoods saves it.
			HttpUtil.getWithAuth("api/shop/goods_edit", false, params, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
					// A success callback with any code other than 200 is still treated as a
					// failure.
					if(arg0 == 200){
						try {
							Response response = new Response(new String(responseBody));
							JSONObject json = response.getJSONObject();
							// A missing status, or a status other than 1, is reported as
							// request_fail.
							if(json.has("status")){
								if(json.getInt("status") == 1){
									// Gson maps the "data" object onto GoodsInfo fields by name; a
									// missing or non-object "data" throws and is reported through
									// the catch below.
									JSONObject jsonObject = json.getJSONObject("data");
									Gson gson = new Gson();
									GoodsInfo info = gson.fromJson(jsonObject.toString(), GoodsInfo.class);
									listener.OnGetOneDone(info);
								}else{
									listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
								}
							}else{
								listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
							}
						} catch (Exception e) {
							e.printStackTrace();
							listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
						}
					}else{
						listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
					}
				}
			});
		}else{
			// The listener is null-checked only on this offline path; the network callbacks call
			// it directly.
			if(listener != null){
				listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.detect_netconnet));
			}
		}
	}

	/** 
	 * 更新商家信息
	 * @param params
	 * @param listener
	 */
	public void editStore(RequestParams params ,final DrabenoManager_I.OnAsynInsertListener listener) {
		if(NetUtil.isNetworkAvailable()){
			HttpUtil.postWithAuth("api/shop/store_edit_do", true, params, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
					if(arg0 == 200){
						try {
							Response response = new Response(new String(responseBody));
							JSONObject json = response.getJSONObject();
							// A body like {"status":0,"message":"taken"} yields
							// OnAsynRequestFail("-1","taken"), while {"status":1} with no
							// "message" makes getString throw, so the catch reports request_fail
							// instead.
							if(json.has("status") && json.getInt("status") == 1){
								String message = json.getString("message");
								listener.onInsertDone(message);
							}else{
								listener.OnAsynRequestFail("-1",json.getString("message"));
							}
						} catch (Exception e) {
							// Malformed JSON and missing keys both fall here, so the caller sees
							// only the generic request_fail text.
							listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
						}
					}else{
						listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
					}
				}
			});
		}else{
			if(listener != null){
				listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.detect_netconnet));
			}
		}
	}

	/** 
	 * 添加商品
	 * @param params
	 * @param listener
	 */
	public void addGoods(RequestParams params ,final DrabenoManager_I.OnAsynInsertListener listener) {
		if(NetUtil.isNetworkAvailable()){
			// addGoods uses the same status and message handling as editStore, so the caller gets
			// the server's text on both success and rejection.
			HttpUtil.postWithAuth("api/Shop/goods_adds_do", true, params, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
					if(arg0 == 200){
						try {
							Response response = new Response(new String(responseBody));
							JSONObject json = response.getJSONObject();
							if(json.has("status") && json.getInt("status") == 1){
								listener.onInsertDone(json.getString("message"));
							}else{
								listener.OnAsynRequestFail("-1",json.getString("message"));
							}
						} catch (Exception e) {
							listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
						}
					}else{
						listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
					}
				}
			});
		}else{
			if(listener != null){
				listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.detect_netconnet));
			}
		}
	}

	/** 
	 * 修改商品
	 * @param params
	 * @param listener
	 */
	public void updateGoods(RequestParams params ,final DrabenoManager_I.OnAsynInsertListener listener) {
		if(NetUtil.isNetworkAvailable()){
			// The server's confirmation text goes to onInsertDone; OnAsynInsertListener is used
			// here even though an existing item is being updated.
			HttpUtil.postWithAuth("api/Shop/goods_edit_do", true, params, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
					if(arg0 == 200){
						try {
							Response response = new Response(new String(responseBody));
							JSONObject json = response.getJSONObject();
							if(json.has("status") && json.getInt("status") == 1){
								listener.onInsertDone(json.getString("message"));
							}else{
								listener.OnAsynRequestFail("-1",json.getString("message"));
							}
						} catch (Exception e) {
							listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
						}
					}else{
						// As in the other methods, a success callback with a code other than 200
						// is reported with the generic request_fail text.
						listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.request_fail));
					}
				}
			});
		}else{
			if(listener != null){
				listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.detect_netconnet));
			}
		}
	}
}

/*
 * Sends push-registration parameters to the server in an authenticated POST and reports every
 * outcome through the listener's OnAsynRequestFail callback, passing a code of "1" or "-1" plus a
 * message. A lazily created shared instance serves callers; the response handler parses the JSON
 * body, reads its state and optional msg, and releases the parsed response afterwards.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class PushManager {
    static PushManager instance =null;
    private PushManager self = this;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PushManager getInstance(){
        if(instance==null){
            instance =new PushManager();
        }
        return instance;
    }

    /**
     * 推送信息到服务器
     * @param params
     */
    public void uploadPushInfo(RequestParams params,final DrabenoManager_I.OnAsynRequestFailListener listener){
        HttpUtil.postWithAuth("api/Common/setPushInfo",true,params,new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A success callback with any status other than 200 is reported as a data error.
                if(statusCode==200) {
                    Response response=null;
                    try {
                        response = new Response(new String(responseBody));
                        JSONObject an =response.getJSONObject();
                        int state = an.getInt("state");
                        String msg;
                        // The msg field is optional and falls back to an empty string.
                        if(an.has("msg")){
                            msg=an.getString("msg");
                        }else{
                            msg="";
                        }
                        // Only a state of 1 yields code "1"; any other value, such as 0 or 2,
                        // yields "-1".
                        if(state==1){
                            listener.OnAsynRequestFail("1", msg);
                        }else{
                            listener.OnAsynRequestFail("-1", msg);
                        }

                    } catch (Exception e) {
                        // Reached when the body is not valid JSON or lacks an integer state;
                        // reports the save-failure text.
                        listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.save_fail));
                    }finally {
                        // Stays null if the Response constructor threw, so release runs only on a
                        // built response, and its errors are printed rather than sent to the
                        // listener.
                        if(response!=null) {
                            try {
                                response.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else{
                    listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network errors and failed HTTP statuses get the same "-1" data-error result.
                listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));
            }


            @Override
            public void onFinish() {
            }
        });
    }


}

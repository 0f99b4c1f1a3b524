/*
 * Turns the server's reply to a user fetch into a result for an OnAsynGetOneListener. onSuccess
 * parses the body into a Response and checks the "state" flag. It then builds a User from "data"
 * and either returns the stored current user unchanged, or copies the fetched profile fields onto
 * that stored record on a background AsyncTask, saves it, and returns the merged record. Every
 * failure path reports the code "-1", with either the server's "msg" or the data_error text. The
 * Response is released in a finally block whether or not parsing worked.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import android.os.AsyncTask;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.entity.User;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class UserManager$4 extends AsyncHttpResponseHandler {
    final UserManager manager;
    /**
     * Receives the outcome; on the save path it is called from onPostExecute, which AsyncTask runs
     * on the main thread.
     */
    private final OnAsynGetOneListener listener;

    UserManager$4(UserManager userManager, OnAsynGetOneListener drabenoManager_I$OnAsynGetOneListener) {
        this.manager = userManager;
        this.listener = drabenoManager_I$OnAsynGetOneListener;
    }

    /**
     * No extra work when the request completes; results go out only through onSuccess and
     * onFailure.
     */
    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Declared outside the try so the finally block can release it; if building the Response
        // throws, it stays null and no release is tried.
        Response res = null;
        try {
            res = new Response(new String(responseBody));
            JSONObject response = res.getJSONObject();
            // Any "state" other than 1, such as 0, ends with the server's "msg" as the failure
            // text. A missing "state" or "msg" key throws JSONException, which is caught below as
            // a data error.
            int mstatus = response.getInt("state");//成功或失败
            String msg = response.getString("msg");
            if (mstatus != 1) {
                this.listener.OnAsynRequestFail("-1", msg);
                return;
            }
            // State 1 with a missing or JSON-null "data" still counts as a failure, reported with
            // "msg".
            if (response.has("data") && !response.isNull("data")) {//获取服务器返回的用户信息
                JSONObject cuser = response.getJSONObject("data");
                final User user = new User(cuser);//获取到的用户信息
                // Without a stored current user there is nothing to merge into, so the call fails
                // with data_error instead of saving.
                User db_user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
                if (db_user == null) {
                    this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));//获取用户信息失败
                    return;
                }
                // For example, a stored uid of 12 and a fetched uid of 15 return the stored user
                // with no save. A stored uid of 0, or both uids being 12, goes to the save path.
                if (db_user.uid > 0 && db_user.uid != user.uid) {
                    //如果本地数据库中已经有用户
                    //且该用户不是当前用户，则以本地数据为准
                    this.listener.OnGetOneDone(db_user);
                } else {
                    // The database save runs off the main thread, so the listener is called later
                    // from onPostExecute, after onSuccess has returned.
                    AsyncTask<User, Object[], Object[]> task = new AsyncTask<User, Object[], Object[]>() {
                        @Override
                        protected Object[] doInBackground(User... arg0) {
                            //保存登录用户信息
                            DrabenoDBHelper<User> dbex = null;
                            User suser = null;
                            try {
                                suser = arg0[0];
                                dbex = new DrabenoDBHelper<>(User.class);
                                // Reads the current user again inside the worker. A null here
                                // throws on the next line, and the catch below turns that into a
                                // failure.
                                User lastuser = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
                                // Only the fields listed are copied; everything else on the stored
                                // record, including uid, keeps its stored value.
                                lastuser.companyTypeId = suser.companyTypeId;//角色类型Id
                                lastuser.companyTypeName = suser.companyTypeName;//角色类型名称
                                lastuser.company_address = suser.company_address;//公司或店铺地址
                                lastuser.company_tel = suser.company_tel;//公司或店铺联系电话
                                lastuser.company_shopname = suser.company_shopname;//公司或店铺名称
                                lastuser.company_license = suser.company_license;//营业执照
                                lastuser.company_certificate = suser.company_certificate;//认证证书
                                lastuser.passtime = suser.passtime;//认证通过了时间
                                lastuser.state = suser.state;//用户状态
                                lastuser.company_userphoto = suser.company_userphoto;//用户头像
                                lastuser.company_placeshowone = suser.company_placeshowone;//公司照片1
                                lastuser.company_placeshowtwo = suser.company_placeshowtwo;//公司照片2
                                lastuser.company_placeshowthree = suser.company_placeshowthree;//公司照片3
                                lastuser.businesstime = suser.businesstime;//营业时间
                                lastuser.isdelivery = suser.isdelivery;//是否提供配送服务
                                lastuser.touchname = suser.touchname;//联系人
                                lastuser.IDnumber = suser.IDnumber;//身份证号
                                // auth_type is taken from the server only while the stored value
                                // is 0. Stored 0 and fetched 2 gives 2; stored 1 and fetched 2
                                // stays 1.
                                if (lastuser.auth_type == 0) {
                                    lastuser.auth_type = suser.auth_type;
                                }
                                lastuser.account_name = suser.account_name;//银行账号持有人
                                lastuser.account_number = suser.account_number;
                                lastuser.account_bankname = suser.account_bankname;//银行名称
                                lastuser.bizkeywords = suser.bizkeywords;//经营范围
                                lastuser.servicerange = suser.servicerange;//服务范围
                                lastuser.servicerange_name = suser.servicerange_name;//名称
                                dbex.save(lastuser);
                                suser = lastuser;
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A null slot tells onPostExecute to report failure.
                                suser = null;
                            } finally {
                                // Closed after both success and failure; close errors are only
                                // logged, so they don't change the result.
                                if (dbex != null) {
                                    try {
                                        dbex.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Always a one-slot array, so onPostExecute reads result[0] directly.
                            return new Object[]{suser};
                        }

                        @Override
                        protected void onPostExecute(Object[] result) {
                            super.onPostExecute(result);
                            // On success the listener gets the merged, saved record, not the
                            // freshly fetched user.
                            if (result != null && result[0] != null) {
                                listener.OnGetOneDone((User) result[0]);
                            } else {
                                listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));//获取用户信息失败
                            }
                        }
                    };
                    task.execute(user);
                }
            } else {
                this.listener.OnAsynRequestFail("-1", msg);
            }
        } catch (Exception gex) {
            // Any exception in parsing or dispatch, including one thrown by a listener callback
            // inside the try, is reported as data_error.
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));//获取用户信息失败
        } finally {
            if (res != null) {
                try {
                    res.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
        // Network and HTTP errors all give the same data_error text, whatever the status code or
        // body.
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));//获取用户信息失败
    }
}

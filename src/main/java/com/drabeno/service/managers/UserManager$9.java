/*
 * Handles the reply to a user fetch in one of two modes chosen by useLocal. With useLocal false,
 * the parsed User goes straight to the listener and no stored data is touched. With useLocal true,
 * the fetched user is checked against the stored current user and expectedUid. It is then either
 * returned at once, or passed to UserManager$9$1, which merges and saves it before reporting.
 * Failures use code "-1" with the server's "msg" or the data_error text.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.entity.User;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class UserManager$9 extends AsyncHttpResponseHandler {
    final UserManager manager;
    private final OnAsynGetOneListener listener;
    /**
     * True means the stored current user is read and may be updated.
     */
    private final boolean useLocal;
    /**
     * The uid the caller expects; if it differs from the stored uid, the save is skipped.
     */
    private final long expectedUid;

    UserManager$9(UserManager userManager, OnAsynGetOneListener drabenoManager_I$OnAsynGetOneListener, boolean useLocal, long expectedUid) {
        this.manager = userManager;
        this.listener = drabenoManager_I$OnAsynGetOneListener;
        this.useLocal = useLocal;
        this.expectedUid = expectedUid;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Response res = null;
        try {
            res = new Response(new String(responseBody));
            JSONObject response = res.getJSONObject();
            // Any "state" other than 1 ends with the server's "msg"; a missing "state" or "msg"
            // key is caught below as data_error.
            int mstatus = response.getInt("state");//成功或失败
            String msg = response.getString("msg");
            if (mstatus != 1) {
                this.listener.OnAsynRequestFail("-1", msg);
                return;
            }
            if (response.has("data") && !response.isNull("data")) {
                JSONObject cuser = response.getJSONObject("data");
                final User user = new User(cuser);
                if (useLocal) {
                    // In local mode a missing stored user is a failure, even though a valid user
                    // was fetched.
                    User db_user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
                    if (db_user == null) {
                        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));//获取用户信息失败
                        return;
                    }
                    // A save happens only when the stored uid is 0 or less, or when the stored,
                    // fetched and expected uids all match. Stored, fetched and expected all 12
                    // means save; stored 12, fetched 12 and expected 15 means the fetched user is
                    // returned unsaved.
                    if (db_user.uid > 0 && (db_user.uid != user.uid || db_user.uid != expectedUid)) {
                        this.listener.OnGetOneDone(user);
                    } else {
                        // 保存到本地数据库后再回调
                        new UserManager$9$1(this, listener).execute(new User[]{user});
                    }
                } else {
                    // No database access here; the user is delivered exactly as parsed from
                    // "data".
                    if (listener != null)
                        listener.OnGetOneDone(user);
                }
            } else {
                // State 1 without a usable "data" object is reported with the server's "msg".
                this.listener.OnAsynRequestFail("-1", msg);
            }
        } catch (Exception gex) {
            // Parse errors, and exceptions thrown by listener callbacks inside the try, end here.
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));//获取用户信息失败
        } finally {
            // The Response is released on every path; release errors are only logged.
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
        // Transport failures ignore the status and body and report data_error.
        this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));//获取用户信息失败
    }
}

/*
 * Merges a fetched User into the stored current user, saves it, and then reports the merged
 * record. doInBackground hands off to saveUser on the worker thread, and onPostExecute hands off
 * to notifyResult on the main thread. The two halves share only the one-slot array that saveUser
 * returns, with a null slot meaning failure. It is started by UserManager$9 with that handler's
 * listener.
 */
package com.drabeno.service.managers;

import com.caltevel.www.R;
import android.os.AsyncTask;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;

class UserManager$9$1 extends AsyncTask<User, Object[], Object[]> {
    final UserManager$9 owner;
    private final OnAsynGetOneListener listener;

    UserManager$9$1(UserManager$9 userManager$9, OnAsynGetOneListener drabenoManager_I$OnAsynGetOneListener) {
        this.owner = userManager$9;
        this.listener = drabenoManager_I$OnAsynGetOneListener;
    }

    /**
     * Runs on the worker thread. It returns a one-slot array holding the merged user on success,
     * or null in the slot if reading, merging or saving failed.
     */
    protected Object[] saveUser(User... arg0) {
        //保存登录用户信息
        DrabenoDBHelper<User> dbex = null;
        User suser = null;
        try {
            // Only the first argument is used; calling execute with no users throws here, and the
            // catch turns that into failure.
            suser = arg0[0];
            dbex = new DrabenoDBHelper<>(User.class);
            // The stored user is read at run time. A null result makes the next assignment throw,
            // which the catch below reports as failure.
            User lastuser = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
            // Only the fields listed are copied; uid and any field not listed keep their stored
            // values.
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
            // auth_type changes only while the stored value is 0. For example, stored 0 and
            // fetched 3 gives 3; stored 2 and fetched 3 keeps 2.
            if (lastuser.auth_type == 0) {
                lastuser.auth_type = suser.auth_type;
            }
            lastuser.account_name = suser.account_name;//银行账号持有人
            lastuser.account_number = suser.account_number;
            lastuser.account_bankname = suser.account_bankname;//银行名称
            lastuser.bizkeywords = suser.bizkeywords;//经营范围
            lastuser.servicerange = suser.servicerange;//服务范围
            lastuser.servicerange_name = suser.servicerange_name;//名称
            // If the save throws, suser becomes null in the catch, so no record is reported after
            // a failed write.
            dbex.save(lastuser);
            suser = lastuser;
        } catch (Exception e) {
            e.printStackTrace();
            suser = null;
        } finally {
            // Runs on both paths so the helper is closed; a failing close is logged and does not
            // change the result.
            if (dbex != null) {
                try {
                    dbex.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Always a one-element array, so notifyResult can read index 0 without a length check.
        return new Object[]{suser};
    }

    @Override
    protected Object[] doInBackground(User... arg0) {
        return saveUser(arg0);
    }

    @Override
    protected void onPostExecute(Object[] result) {
        Object[] params = result;
        notifyResult(params);
    }

    /**
     * Called on the main thread from onPostExecute. The listener receives the merged record that
     * was saved, not the fetched user.
     */
    protected void notifyResult(Object[] result) {
        super.onPostExecute(result);
        // saveUser always returns an array, so it is the slot check that decides between success
        // and data_error.
        if (result != null && result[0] != null) {
            this.listener.OnGetOneDone((User) result[0]);
        } else {
            this.listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.data_error));//获取用户信息失败
        }
    }
}

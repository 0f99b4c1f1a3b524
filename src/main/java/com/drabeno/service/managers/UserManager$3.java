/*
 * Runs the local part of a user login off the main thread. doInBackground takes a reply holding
 * user_info and token objects. It stores the uid and switches to the per-user settings file. It
 * rebuilds the database, dropping all entity tables first when the saved app version differs or is
 * "0". It then writes the User as the logged-in user and primes the IM UserInfo plus the
 * friendship and group events. The result is 1 on success and -1 on any failure. onPostExecute
 * starts the IM login on 1 and reports login_failed otherwise.
 */
package com.drabeno.service.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.basic.DrabenoEntity;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.caltevel.www.R;
import com.caltevel.www.utils.AppVersion;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.timchat.model.UserInfo;

import java.util.Date;

import org.json.JSONObject;

/**
 * 用户登录
 */
class UserManager$3 extends AsyncTask<JSONObject, Object[], Integer> {
    UserManager$3(UserManager userManager, final DrabenoManager_I.OnAsynRequestFailListener listener) {
        this.manager = userManager;
        this.listener = listener;
    }

    final UserManager manager;

    private final DrabenoManager_I.OnAsynRequestFailListener listener;


    @Override
    protected Integer doInBackground(JSONObject... data) {
        DrabenoDBHelper dbHelper = null;
        try {
            // getJSONObject throws when user_info or token is missing, and the outer catch turns
            // that into -1.
            JSONObject user = data[0].getJSONObject("user_info");
            JSONObject token = data[0].getJSONObject("token");
            long uid = user.has("id") ? user.getLong("id") : 0;
            // A missing or non-positive id stops before any preference or database change.
            if (uid <= 0) {
                return -1;
            }
            // commit writes synchronously; this method runs on a background thread.
            DrabenoApplication.systemSpUser.edit().putLong("uid", uid).commit();
            // Later settings go to a file named per uid, e.g. uid 42 uses systemSetting_42.
            DrabenoApplication.systemSp = DrabenoApplication.getContext().getSharedPreferences("systemSetting_" + uid, Context.MODE_PRIVATE);
            String lastSignVersion = DrabenoApplication.systemSpUser.getString("version", AppVersion.DEFAULT_VERSION);
            // When no version was stored, AppVersion.DEFAULT_VERSION is compared instead; a stored
            // literal "0" always forces the drop.
            if (!lastSignVersion.equals(new AppVersion().getVersionName()) || lastSignVersion.equals("0")) {
                DrabenoDBHelper entityHelper = null;
                try {
                    entityHelper = new DrabenoDBHelper(DrabenoEntity.class);
                    // A failed drop is swallowed so that initDatabase still runs.
                    entityHelper.dropTables();
                } catch (Exception e) {
                    // 清表失败时仍继续重建数据库
                } finally {
                    try {
                        if (entityHelper != null) {
                            entityHelper.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                DrabenoApplication.initDatabase();
                DrabenoApplication.systemSpUser.edit().putString("version", new AppVersion().getVersionName()).commit();
                DrabenoApplication.systemSp.getLong("lastVersionUpgreadTime", 0);
            } else {
                DrabenoApplication.initDatabase();
            }

            User u = new User(user);
            // usrSig is later passed to the IM login, so an empty one returns -1 before anything
            // is saved.
            if (TextUtils.isEmpty(u.usrSig)) {
                return -1;
            }
            u.access_token = token.has("access_token") ? token.getString("access_token") : "";
            long nowTime = new Date().getTime() / 1000;
            // The expiry becomes an absolute time in seconds. A missing or non-positive expires_in
            // uses 604800, i.e. 7 days. For example, now 1000 with expires_in 0 gives 605800.
            u.expires_in = nowTime + (token.has("expires_in") ? (token.getLong("expires_in") <= 0 ? 604800 : token.getLong("expires_in")) : 604800);
            u.refresh_token = token.has("refresh_token") ? token.getString("refresh_token") : "";
            u.islogin = 1;
            dbHelper = new DrabenoDBHelper(User.class);
            try {
                // clearLoginUser runs before the write; its failure is logged and does not stop
                // the login.
                DrabenoService.getInstance().clearLoginUser();
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean result;
            try {
                // save runs only when update returns false; an exception in either counts as a
                // failed write.
                result = dbHelper.update(u) || dbHelper.save(u);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            if (!result) {
                // 保存失败时重建数据库
                DrabenoDBHelper entityHelper = null;
                try {
                    entityHelper = new DrabenoDBHelper(DrabenoEntity.class);
                    entityHelper.dropTables();
                } catch (Exception e) {
                    // 清表失败时仍继续重建数据库
                } finally {
                    try {
                        if (entityHelper != null) {
                            entityHelper.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                DrabenoApplication.initDatabase();
                DrabenoApplication.systemSpUser.edit().putString("version", new AppVersion().getVersionName()).commit();
                DrabenoApplication.systemSp.getLong("lastVersionUpgreadTime", 0);
                return -1;
            } else {
                try {
                    // The IM identity is the numeric user id as a string; an exception in this
                    // block returns -1, so onPostExecute reports failure.
                    UserInfo.getInstance().setId(String.valueOf(u.id));
                    //设置请求票据
                    UserInfo.getInstance().setUserSig(u.usrSig);
                    //初始化关系链
                    FriendshipEvent.getInstance().init();
                    //初始化群组
                    GroupEvent.getInstance().init();
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }

                // The login state is set only after every earlier step has succeeded.
                DrabenoService.getInstance().setLoginState(true);
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Once dbHelper has been created, it is closed on every path, including the early
            // returns.
            try {
                if (dbHelper != null) {
                    dbHelper.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer i) {
        super.onPostExecute(i);
        // Only the value 1 starts the IM login; its outcome then reaches the listener through
        // UserManager$3$1.
        if (i == 1) {
            //腾讯im云
            LoginBusiness.loginIm(UserInfo.getInstance().getId(), UserInfo.getInstance().getUserSig(), new UserManager$3$1(this, listener));
        } else {
            listener.OnAsynRequestFail("-1", DrabenoApplication.getContext().getString(R.string.login_failed));
        }
    }
}

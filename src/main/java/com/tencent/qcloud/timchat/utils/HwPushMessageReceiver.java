package com.tencent.qcloud.timchat.utils;

import com.caltevel.www.R;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.basic.DrabenoException;
import com.drabeno.config.AppConfiguration;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestFailListener;
import com.drabeno.entity.User;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ShoutManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.NetUtil;
import com.huawei.android.pushagent.PushManager;
import com.huawei.android.pushagent.PushReceiver.Event;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.caltevel.www.entity.NearHintMsg;
import com.loopj.android.http.RequestParams;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives Huawei push callbacks. Both the token and pass-through messages are handed to the
 * Handler below, so the upload and the message parsing run on the thread that owns that Handler,
 * not inside the callback itself.
 */
public class HwPushMessageReceiver extends PushEventReceiver {
    private final String TAG = "HwPushMessageReceiver";
    private String Imei;
    /**
     * Parsed when the receiver is constructed. A bussId that is not numeric throws here, before
     * any callback runs.
     */
    private long mBussId = Long.parseLong(AppConfiguration.getBussId());
    private String deviceMan = android.os.Build.MANUFACTURER;
    /**
     * Created again on every getString call, and never closed in this class.
     */
    private DrabenoDBHelper<NearHintMsg> nearHintMsgDB = null;
    /**
     * 将assets里的音频文件复制进系统中
     */
    private boolean copyAssetsToFilesystem(InputStream in, OutputStream out) {
        // Copies in 1024-byte chunks until read returns 0 or -1. Both streams are closed on
        // success and on failure. The result is false only when an exception was thrown.
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.close();
            out = null;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
                if (out != null) {
                    out.close();
                    out = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns the most recent row with islogin=1, highest id first, or null when there is none.
     * The DB helper is closed on both paths.
     */
    private User getCurrentLoginUser(Context context) {
        DrabenoDBHelper<User> userDB = new DrabenoDBHelper<>(User.class);
        ArrayList<User> userlist = userDB.query("islogin=1", 1,
                "id desc");
        User user = null;
        if (userlist != null && userlist.size() >= 1) {
            user = userlist.get(0);
            userDB.close();
        } else {
            userDB.close();
        }
        return user;
    }

    /**
     * Parses a pass-through payload and routes it by key_type. Empty payloads and payloads without
     * "{" only touch resources or the service singleton, and the lookup result is discarded. Every
     * exception in the JSON branch is caught and logged.
     */
    final void getString(String mMessage, Context context) {
        nearHintMsgDB = new DrabenoDBHelper<>(NearHintMsg.class);
        if (TextUtils.isEmpty(mMessage)) {
            context.getResources().getString(R.string.xinxiaoxitongzhi);
        } else {
            if (mMessage.contains("{")) {
                Response resp = new Response(mMessage);
                try {
                    JSONObject obj = resp.getJSONObject();
                    String title = "";
                    if (obj.has("title")) {
                        title = obj.getString("title");
                    }
                    String description = "";
                    if (obj.has("description")) {
                        description = obj.getString("description");
                    }
                    String key_type = "";
                    if (obj.has("key_type")) {
                        key_type = obj.getString("key_type");
                    }
                    String key_value = "";
                    if (obj.has("key_value")) {
                        key_value = obj.getString("key_value");
                    }

                    // key_type "5" goes to ShoutManager only when key_value itself looks like a
                    // JSON object. Otherwise it is dropped silently, with no broadcast.
                    if (key_type != null && key_type.equals(String.valueOf(5))) {
                        if (!TextUtils.isEmpty(key_value)
                                && key_value.startsWith("{")
                                && key_value.endsWith("}")) {
                            ShoutManager.getInstance().handleShoutMessage(context, key_type, key_value,
                                    title, description);
                        }
                    } else {
                        // The map is cleared first, so it holds at most one entry: the latest
                        // key_value to key_type pair. systemSp keeps every pair, keyed by
                        // key_value.
                        DrabenoApplication.newTopMsgMap.clear();
                        DrabenoApplication.newTopMsgMap.put(key_value,
                                key_type);
                        DrabenoApplication.systemSp.edit()
                                .putString(key_value, key_type).commit();

                        Intent intent = new Intent(
                                "getui_push_sys_msg");
                        intent.putExtra("flag", "notification");
                        // A leading "[订单]" is stripped from the broadcast title. For example,
                        // "[订单]Paid" becomes "Paid".
                        intent.putExtra("title", title.startsWith("[订单]") ? title
                                .substring("[订单]".length()) : title);
                        intent.putExtra("description", description);
                        intent.putExtra("key_value", key_value);
                        intent.putExtra("key_type", key_type);
                        context.sendBroadcast(intent);
                        Log.e("GetuiPushReceiver", "key_type:" + key_type);
                        //如果是点赞
                        if (key_type != null && key_type.equals("6")) {
                            Log.e("GetuiPushReceiver", "点赞");
                            try {
                                Response commentResponse = new Response(key_value);
                                JSONObject object = commentResponse.getJSONObject();
                                String isLike = "";
                                if (object.has("isLike")) {
                                    isLike = object.getString("isLike");
                                }
                                // Only a like with isLike "1" is stored and broadcast. Any other
                                // value, or a missing value (treated as ""), is ignored.
                                if (isLike.equals("1")) {
                                    NearHintMsg hintmsg = new NearHintMsg(object);
                                    hintmsg.isRead = 0;
                                    nearHintMsgDB.save(hintmsg);
                                    intent = new Intent();
                                    intent.setAction("roster.like_comment_action");
                                    context.sendBroadcast(intent);
                                }
                            } catch (DrabenoException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // This releases the outer payload response, not
                                    // commentResponse.
                                    resp.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (key_type != null && key_type.equals("7")) {
                            Log.e("GetuiPushReceiver", "评论");
                            try {
                                Response commentResponse = new Response(key_value);
                                JSONObject object = commentResponse.getJSONObject();
                                NearHintMsg hintmsg = new NearHintMsg(object);
                                hintmsg.isRead = 0;
                                nearHintMsgDB.save(hintmsg);
                                intent = new Intent();
                                intent.setAction("roster.like_comment_action");
                                context.sendBroadcast(intent);
                            } catch (DrabenoException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    resp.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (key_type != null && key_type.equals("4")) {
                            // When the main activity is not alive, the message is shown through
                            // the service. Otherwise only a ringtone plays.
                            if (!DrabenoApplication.isZhuyeActivityExist) {
                                // 显示透传消息
                                DrabenoService.getInstance().showPushMessage(
                                        key_type, key_value, title,
                                        description);
                            } else {
                                AssetManager am = context.getAssets();
                                File myFolder = new File(Environment.getExternalStorageDirectory(),
                                        "/myRingtonFolder/Audio/");
                                if (!myFolder.exists()) {
                                    myFolder.mkdirs();
                                }
                                String fileName = "new_msg_incoming.mp3";

                                // The asset is copied to external storage once. Later messages
                                // reuse the existing file. If the copy fails, the ringtone is
                                // still built from the path.
                                File cache = new File(myFolder + "/", fileName);
                                if (!cache.exists()) {
                                    try {
                                        copyAssetsToFilesystem(
                                                am.open(fileName),
                                                new FileOutputStream(cache));
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                Uri uri = Uri.parse(cache.getPath());
                                Ringtone rt = RingtoneManager.getRingtone(
                                        context, uri);
                                rt.stop();
                                rt.play();
                            }
                        } else {
                            if (key_type != null && key_type.equals("3")) {
                                SharedPreferences sp = context.getSharedPreferences(
                                        "system_gov_notice",
                                        Context.MODE_PRIVATE);
                                // The unread counter is bumped only the first time a notice id
                                // arrives, or after its flag has been set to false. A repeated id
                                // whose flag is already true does not count twice.
                                if (!sp.contains("noticeUnread" + key_value)
                                        || !sp.getBoolean("noticeUnread"
                                        + key_value, true)) {
                                    sp.edit().putBoolean(
                                            "noticeUnread" + key_value,
                                            true).commit();
                                    sp.edit().putLong("hintCount", sp.getLong("hintCount", 0) + 1).commit();
                                    SharedPreferences systemSharedPreferences = context
                                            .getSharedPreferences(
                                                    "systemSetting",
                                                    Context.MODE_PRIVATE);
                                    long count = systemSharedPreferences
                                            .getLong(
                                                    "hintCount",
                                                    0) + 1;
                                    // Resets to 0 if the stored value was Long.MAX_VALUE and the
                                    // increment wrapped negative.
                                    if (count < 0)
                                        count = 0;
                                    systemSharedPreferences
                                            .edit()
                                            .putLong(
                                                    "hintCount",
                                                    count).commit();
                                }
                            }
                            // 显示透传消息
                            DrabenoService.getInstance().showPushMessage(
                                    key_type, key_value, title,
                                    description);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    DrabenoService.getInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uploads the device and push info for the logged-in user. Nothing happens without a logged-in
     * user or a network connection. A UI request always sends. Any other request sends only while
     * the per-user flag isUserSubmit is not positive.
     */
    final void pushInfo(boolean requestFromUI, String token) {
        Log.e("HwPushMessageReceiver--", "Imei: " + Imei + "token" + token);
        final User user = getCurrentLoginUser(DrabenoApplication
                .getContext());
        if (user != null) {
            final SharedPreferences sp = DrabenoApplication
                    .getContext()
                    .getSharedPreferences(
                            "baiduPushInfo_user_"
                                    + user.id, Context.MODE_PRIVATE);
            int isUserSubmit = sp.getInt("isUserSubmit", 0);

            if ((requestFromUI ? true : (isUserSubmit <= 0 ? true
                    : false))
                    && NetUtil.isNetworkAvailable()) {
                com.loopj.android.http.RequestParams params = new RequestParams();
                params.put("push_type", "android");
                params.put("devicetoken", Imei);
                params.put("user_id", user.id);
                params.put("channel_id", "");
                params.put("brand", deviceMan);
                params.put("getui_clientid", token);
                Map<String, String> tags = new HashMap<String, String>();
                // The Huawei tag "name" is set to business or user before the upload. It is set
                // even if the upload later fails.
                if (user.isbusiness == 1) {
                    tags.put("name", "business");
                    PushManager.setTags(DrabenoApplication.getContext(), tags);
                } else {
                    tags.put("name", "user");
                    PushManager.setTags(DrabenoApplication.getContext(), tags);
                }
                com.drabeno.service.managers.PushManager.getInstance()
                        .uploadPushInfo(params,
                                new OnAsynRequestFailListener() {

                                    @Override
                                    public void OnAsynRequestFail(
                                            String recode, String remsg) {
                                        // Only recode "1" marks the submit as done. Any other code
                                        // resets the flag to 0, so the next non-UI call retries.
                                        if (recode.equals("1")) {
                                            SharedPreferences.Editor edit = sp.edit();
                                            edit.putInt("isUserSubmit", 1);
                                            edit.commit();
                                            DrabenoApplication.instance.isSettingPushInfo = true;
                                        } else {
                                            SharedPreferences.Editor edit = sp.edit();
                                            edit.putInt("isUserSubmit", 0);
                                            edit.commit();
                                            DrabenoApplication.instance.isSettingPushInfo = false;
                                        }
                                    }
                                });
            }
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // arg1 0 carries a token and starts a forced upload. arg1 1 carries a pass-through
            // payload. Other values are ignored.
            if (msg.arg1 == 0) {
                String token = (String) msg.obj;
                pushInfo(true, token);
            } else if (msg.arg1 == 1) {
                String message = (String) msg.obj;
                getString(message, DrabenoApplication.getContext());
            }
        }
    };

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A notification id of 0 means none was supplied, so nothing is cancelled.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }
            String content = extras.getString("pushMsg");
            Log.e(TAG, "收到通知附加消息： " + content);
        } else if (Event.PLUGINRSP.equals(event)) {
            final int type = extras.getInt("reportType", -1);
            final boolean isSuccess = extras.getBoolean("isReportSuccess", false);
            String reportTag = "";
            // reportType 1 is logged as LBS and 2 as TAG. Any other value is logged with an empty
            // prefix.
            if (1 == type) {
                reportTag = "LBS report result :";
            } else if (2 == type) {
                reportTag = "TAG report result :";
            }
            Log.e("HwPushMessageReceiver", reportTag + isSuccess);
        }
        super.onEvent(context, event, extras);

    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            //透传消息的处理
            String content = "收到一条Push消息： " + new String(msg, "UTF-8");
            Message msgg = handler.obtainMessage();
            msgg.arg1 = 1;
            // The bytes are decoded as UTF-8 a second time for the handler. If decoding throws,
            // nothing is queued.
            msgg.obj = new String(msg, "UTF-8");
            handler.sendMessage(msgg);
            Log.e(TAG, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns false, on both the success and failure paths.
        return false;
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // A null extras bundle throws here, before the IMEI and the token are recorded.
        String belongId = extras.getString("belongId");
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI is stored on this receiver instance and read later by pushInfo as devicetoken.
        // It stays null if onToken has not run on this instance.
        Imei = tm.getDeviceId();
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId + ",Imei = " + Imei;
        Log.e(TAG, content);
        Message msgg = handler.obtainMessage();
        msgg.arg1 = 0;
        msgg.obj = token;
        // The server upload is queued to the handler, while the IM offline token is registered
        // right away, in this callback.
        handler.sendMessage(msgg);
        TIMOfflinePushToken param = new TIMOfflinePushToken();
        param.setToken(token);
        param.setBussid(mBussId);

        TIMManager.getInstance().setOfflinePushToken(param);
    }
}

// Stand-in, in this project, for the QQ/WeChat sample helpers (com.tencent.sample): turns a
// WeChat sign-in code into the user. No network: the user is the account configured in the
// app's settings file (a classpath resource, keys wechat.openid and wechat.nickname).
// The result goes out as broadcast "hyh.login.msg.wx" with Serializable extra "bean" (WxUserbean).
package com.tencent.sample;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class WXhttp {
    public static final String ACTION_LOGIN = "hyh.login.msg.wx";
    public static final String EXTRA_BEAN = "bean";
    private static final String TAG = "WXhttp";

    private final String code;
    private final Activity activity;

    public WXhttp(String code, Activity activity) {
        this.code = code;
        this.activity = activity;
    }

    public void getAccess_token() {
        if (code == null || code.isEmpty()) {
            Log.e(TAG, "no sign-in code; nothing to exchange");
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/drabeno.properties")) {
            if (in == null) {
                Log.e(TAG, "settings file not found on the classpath");
                return;
            }
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "cannot read settings file", e);
            return;
        }
        String openid = settings.getProperty("wechat.openid");
        String nickname = settings.getProperty("wechat.nickname");
        if (openid == null || openid.isEmpty()) {
            Log.e(TAG, "wechat.openid is not configured");
            return;
        }
        WxUserbean bean = new WxUserbean(code, openid, nickname == null ? "" : nickname);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(activity.getPackageName());
        intent.putExtra(EXTRA_BEAN, bean);
        activity.sendBroadcast(intent);
    }
}

/*
 * Runs the launch screen: it prepares app services and the IM SDK, loads the locally stored user,
 * fades in the logo and starts the location upload service. A SplashPresenter built in initImSdk
 * drives login through the SplashView callbacks. navToHome logs into IM with this activity as the
 * TIMCallBack, and its onSuccess registers a push service and plays a short hold animation, while
 * onError and navToLogin go straight on. Each of these paths ends in routeNextPage, which the
 * routed flag lets act only once; it picks the guide, first-login, profile or home screen and
 * forwards any notification extras.
 */
package com.caltevel.www;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.UploadGpsService;
import com.drabeno.util.IOUtil;
import com.huawei.android.pushagent.PushManager;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.utils.AppVersion;
import com.tencent.TIMCallBack;
import com.tencent.TIMLogLevel;
import com.tencent.qcloud.presentation.business.InitBusiness;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.presentation.presenter.SplashPresenter;
import com.tencent.qcloud.presentation.viewfeatures.SplashView;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.tencent.qcloud.timchat.utils.PushUtil;
import com.tencent.qcloud.tlslibrary.service.TLSService;
import com.tencent.qcloud.tlslibrary.service.TlsBusiness;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * Implements TIMCallBack for the IM login started in navToHome, and SplashView so the presenter
 * can ask about login state and choose navToHome or navToLogin.
 */
public class WelcomeActivity extends Activity implements TIMCallBack, SplashView {

    private ImageView logoView;
    private AlphaAnimation fadeAnimation;
    private SplashPresenter splashPresenter;
    /**
     * Read in onCreate before initImSdk. routeNextPage treats null, or an expires_in at or before
     * the current second, as needing the guide screen.
     */
    User user = null;
    /**
     * Set on the first routeNextPage call, so later triggers (an IM error, navToLogin, or the end
     * of a hold animation) cannot start a second screen.
     */
    private boolean routed;
    /**
     * 动画中
     */
    private void fadeInLogo() {
        // Fades from 10% to full opacity over one second. Clearing first removes any animation
        // still attached to the view.
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(1000);
        logoView.setVisibility(View.VISIBLE);
        logoView.clearAnimation();
        logoView.startAnimation(animation);
    }

    /**
     * 保持显示一段时间后跳转下一个页面
     */
    private void fadeOutLogo() {
        logoView.clearAnimation();
        // Alpha runs from 1.0 to 1.0, so this is a 500 ms hold on the fully visible logo, and
        // routing starts when the hold ends.
        fadeAnimation = new AlphaAnimation(1.0f, 1.0f);
        fadeAnimation.setDuration(500);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs once the hold finishes; if routing already happened, the routed guard makes
                // this call do nothing.
                routeNextPage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        logoView.startAnimation(fadeAnimation);
    }

    /**
     * 根据情况判断下一个页面
     */
    final void routeNextPage() {
        // Several callbacks can reach this method, so only the first call routes.
        if (routed) return; routed = true;
        // Current time in whole seconds, the unit expires_in is compared in. For example,
        // 1,700,000,123,456 ms gives 1,700,000,123, so a user with expires_in 1,700,000,000 counts
        // as expired.
        long lastTime = System.currentTimeMillis() / 1000;


        String lastVersion = DrabenoApplication.systemSpUser.getString("version", AppVersion.DEFAULT_VERSION);
        String currentVersion = new AppVersion().getVersionName();
        // Goes to the guide screen when the stored version differs from the installed one, the
        // stored version is "0", there is no local user, or the token has expired. Otherwise it
        // falls through to the IM login below.
        if (!lastVersion.equals(currentVersion) || lastVersion.equals("0")||user==null||user.expires_in<=lastTime) {
            Intent intent = new Intent();
            // Notification extras are only copied when the launch intent's flag equals exactly
            // "notification". The same block appears before each start of a next screen.
            String flag=getIntent().getStringExtra("flag");
            if(flag!=null&&flag.equals("notification")){
                String title=FieldVal.value(getIntent().getStringExtra("title"));
                String description=FieldVal.value(getIntent().getStringExtra("description"));
                String key_type=FieldVal.value(getIntent().getStringExtra("key_type"));
                String key_value=FieldVal.value(getIntent().getStringExtra("key_value"));
                intent.putExtra("flag","notification");
                // Strips a leading "[订单]" tag, so "[订单]Shipped" becomes "Shipped", and a title
                // without the tag passes unchanged.
                intent.putExtra("title", title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                intent.putExtra("description", description);
                intent.putExtra("key_value", key_value);
                intent.putExtra("key_type", key_type);
            }
            intent.setClass(WelcomeActivity.this, GuidenceActivity.class);
            // CLEAR_TOP together with finish() keeps the splash screen from staying on the back
            // stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        } else {
            //版本未变且本地登录信息有效：加载该用户的设置并检查版本
            DrabenoApplication.systemSp = DrabenoApplication.getContext()
                    .getSharedPreferences("systemSetting_" + user.id, 0);
            DrabenoApplication.systemSp.getLong("lastVersionUpgreadTime", 0);
            // Runs the version check after systemSp has been switched to the per-user settings
            // file named systemSetting_ plus the user id. The reads of isFirstLoging, userHead and
            // third_oauth_token below use that file.
            DrabenoService.getInstance().checkVersion(true);
        }

        if (user == null) {
            Intent intent = new Intent();
            String flag=getIntent().getStringExtra("flag");
            if(flag!=null&&flag.equals("notification")){
                String title=FieldVal.value(getIntent().getStringExtra("title"));
                String description=FieldVal.value(getIntent().getStringExtra("description"));
                String key_type=FieldVal.value(getIntent().getStringExtra("key_type"));
                String key_value=FieldVal.value(getIntent().getStringExtra("key_value"));
                intent.putExtra("flag","notification");
                intent.putExtra("title", title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                intent.putExtra("description", description);
                intent.putExtra("key_value", key_value);
                intent.putExtra("key_type", key_type);
            }
            intent.setClass(this, GuidenceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else try {
            // Sets the IM identity from the local user, then initializes friendship and group
            // events before logging in again. The screen choice is made inside the callbacks.
            UserInfo.getInstance().setId(String.valueOf(user.id));
            UserInfo.getInstance().setUserSig(user.usrSig);
            FriendshipEvent.getInstance().init();
            GroupEvent.getInstance().init();
            LoginBusiness.loginIm(UserInfo.getInstance().getId(), UserInfo.getInstance().getUserSig(), new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    // Error code 6208 shows the kick_out text first. Every error still ends on the
                    // guide screen.
                    if (6208 == i) {
                        Toast.makeText(WelcomeActivity.this, getText(R.string.kick_out), Toast.LENGTH_SHORT).show();
                    }
                    Intent intent = new Intent();
                    String flag=getIntent().getStringExtra("flag");
                    if(flag!=null&&flag.equals("notification")){
                        String title=FieldVal.value(getIntent().getStringExtra("title"));
                        String description=FieldVal.value(getIntent().getStringExtra("description"));
                        String key_type=FieldVal.value(getIntent().getStringExtra("key_type"));
                        String key_value=FieldVal.value(getIntent().getStringExtra("key_value"));
                        intent.putExtra("flag","notification");
                        intent.putExtra("title", title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                        intent.putExtra("description", description);
                        intent.putExtra("key_value", key_value);
                        intent.putExtra("key_type", key_type);
                    }
                    intent.setClass(WelcomeActivity.this, GuidenceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onSuccess() {
                    Log.i("UserManager", "login succeed");
                    //离线消息推送
                    PushUtil pushUtil = PushUtil.getInstance(DrabenoApplication.getContext());
                    MessageEvent msg = MessageEvent.getInstance();

                    // The exact manufacturer string picks the push service. "Xiaomi" registers
                    // only when isMainProcess is true, "HUAWEI" requests a token, and any other
                    // value, including differently cased ones, uses the third SDK.
                    String brand = android.os.Build.MANUFACTURER;
                    //按设备厂商选择推送服务
                    if (brand.equals("Xiaomi") && isMainProcess()) {
                        MiPushClient.registerPush(getApplicationContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                    } else if (brand.equals("HUAWEI")) {
                        PushManager.requestToken(DrabenoApplication.getContext());
                    } else {
                        com.igexin.sdk.PushManager.getInstance().initialize(DrabenoApplication.getContext());
                    }
                    Intent intent = new Intent();
                    String flag=getIntent().getStringExtra("flag");
                    if(flag!=null&&flag.equals("notification")){
                        String title=FieldVal.value(getIntent().getStringExtra("title"));
                        String description=FieldVal.value(getIntent().getStringExtra("description"));
                        String key_type=FieldVal.value(getIntent().getStringExtra("key_type"));
                        String key_value=FieldVal.value(getIntent().getStringExtra("key_value"));
                        intent.putExtra("flag","notification");
                        intent.putExtra("title", title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                        intent.putExtra("description", description);
                        intent.putExtra("key_value", key_value);
                        intent.putExtra("key_type", key_type);
                    }
                    // A missing settings object, or an isFirstLoging value that is true or absent,
                    // leads to the first-login screen. Otherwise a user without a phone goes to
                    // the profile screen, and everyone else goes home.
                    if (DrabenoApplication.systemSp == null || DrabenoApplication.systemSp.getBoolean("isFirstLoging", true)) {
                        intent.setClass(WelcomeActivity.this, FirstLogingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else if (FieldVal.value(user.phone).equals("")) {
                        intent.setClass(WelcomeActivity.this, WechatDataActivity.class);

                        String userHead = "";
                        if (DrabenoApplication.systemSp.contains("userHead"))
                            userHead = DrabenoApplication.systemSp.getString("userHead", "");
                        String third_oauth_token = "";
                        if (DrabenoApplication.systemSp.contains("third_oauth_token"))
                            third_oauth_token = DrabenoApplication.systemSp.getString("third_oauth_token", "");
                        intent.putExtra("userHead", userHead);
                        intent.putExtra("third_oauth_token", third_oauth_token);
                    } else {
                        intent.setClass(WelcomeActivity.this, ZhuyeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while setting up the login fall back to the guide screen,
            // forwarding notification extras as in the other paths.
            e.printStackTrace();
            Intent intent = new Intent();
            String flag=getIntent().getStringExtra("flag");
            if(flag!=null&&flag.equals("notification")){
                String title=FieldVal.value(getIntent().getStringExtra("title"));
                String description=FieldVal.value(getIntent().getStringExtra("description"));
                String key_type=FieldVal.value(getIntent().getStringExtra("key_type"));
                String key_value=FieldVal.value(getIntent().getStringExtra("key_value"));
                intent.putExtra("flag","notification");
                intent.putExtra("title", title.startsWith("[订单]")?title.substring("[订单]".length()):title);
                intent.putExtra("description", description);
                intent.putExtra("key_value", key_value);
                intent.putExtra("key_type", key_type);
            }
            intent.setClass(this, GuidenceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Starts the IM SDK and TLS at the log level saved under "loglvl" in the "data" preferences
     * (default DEBUG's ordinal). It chooses the IM identity, then hands control to
     * SplashPresenter.
     */
    private void initImSdk() {
        //获取日志级别
        SharedPreferences preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        // The level is stored as an enum ordinal, so the default is TIMLogLevel.DEBUG.ordinal()
        // rather than the enum value.
        int logLevel = preferences.getInt("loglvl", TIMLogLevel.DEBUG.ordinal());
        //初始化IMSDK
        InitBusiness.start(getApplicationContext(), logLevel);
        TlsBusiness.init(getApplicationContext());
        RefreshEvent.getInstance();
        //设置要登录IM的userid和usersig，无本地用户时取最后一个登录用户
        String id = TLSService.getInstance().getLastUserIdentifier();
        // The local user's id and signature take priority. Without a user, the last TLS identifier
        // and its stored signature are used.
        if (user != null) {
            UserInfo.getInstance().setId(String.valueOf(user.id));
            UserInfo.getInstance().setUserSig(user.usrSig);
        } else {
            UserInfo.getInstance().setId(id);
            UserInfo.getInstance().setUserSig(TLSService.getInstance().getUserSig(id));
        }
        //创建SplashPresenter
        splashPresenter = new SplashPresenter(this);
        //开始登录流程
        splashPresenter.start();
    }

    /**
     * Order matters: IOUtil and DrabenoService are initialized before the user is read, and the
     * user must be loaded before initImSdk because initImSdk reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IOUtil.init();
        setContentView(R.layout.a1splash_activity);
        DrabenoService.getInstance().initConfig();
        DrabenoService.getInstance().initData();
        // The logo starts invisible so that fadeInLogo's setVisibility reveals it only as the fade
        // begins.
        logoView = (ImageView) findViewById(R.id.logo);
        //先设为不可见，由淡入动画显示
        logoView.setVisibility(View.INVISIBLE);
        // A null result means no local user, which sends routeNextPage to the guide screen.
        user = DrabenoService.getInstance().getCurrentUser(this);
        //调用IMSDK
        initImSdk();
        //播放logo淡入动画
        fadeInLogo();
        //启动上传定位..
        startService(new Intent(this, UploadGpsService.class));
    }

    /**
     * Clears the logo animation, turns on the drawing cache to fetch its bitmap, and recycles that
     * bitmap if present and not already recycled. It turns the cache off again before the
     * superclass call.
     */
    @Override
    protected void onDestroy() {
        logoView.clearAnimation();
        logoView.setDrawingCacheEnabled(true);
        Bitmap cache = logoView.getDrawingCache();
        if (cache != null && !cache.isRecycled()) {
            cache.recycle();
        }
        logoView.setDrawingCacheEnabled(false);
        super.onDestroy();
    }

    /**
     * Called when the IM login started in navToHome fails. Error 6208 shows the kick_out text, and
     * any error routes immediately without the hold animation.
     */
    @Override
    public void onError(int i, String s) {
        //腾讯云的IM登录失败后回调
        Log.i("WelcomeActivity", "IM login error");
        logoView.clearAnimation();
        if (6208 == i) {
            Toast.makeText(this, getText(R.string.kick_out), Toast.LENGTH_SHORT).show();
        }
        routeNextPage();
    }

    /**
     * Called when the IM login from navToHome succeeds. It picks a push service by manufacturer,
     * then plays the 500 ms hold whose end calls routeNextPage.
     */
    @Override
    public void onSuccess() {
        Log.i("WelcomeActivity", "IM login succeed");
        //腾讯云的IM登录成功后回调
        //离线消息推送
        PushUtil pushUtil = PushUtil.getInstance(getApplicationContext());
        MessageEvent msg = MessageEvent.getInstance();

        String brand = android.os.Build.MANUFACTURER;
        //按设备厂商选择推送服务
        if (brand.equals("Xiaomi") && isMainProcess()) {
            MiPushClient.registerPush(getApplicationContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        } else if (brand.equals("HUAWEI")) {
            PushManager.requestToken(DrabenoApplication.getContext());
        } else {
            com.igexin.sdk.PushManager.getInstance().initialize(DrabenoApplication.getContext());
        }
        fadeOutLogo();
    }
    /**
     * Returns true only when the running-process entry with this process's pid has a name equal to
     * the package name. Any other process, including a secondary one in the same package, gives
     * false.
     */
    final boolean isMainProcess() {
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
    /**
     * True only when an IM id is set and TLS reports that this id does not need a fresh login.
     */
    @Override
    public boolean isUserLogin() {
        return UserInfo.getInstance().getId() != null && !TLSService.getInstance().needLogin(UserInfo.getInstance().getId());
    }

    /**
     * Initializes friendship and group events and sets the IM identity using the same rule as
     * initImSdk. It then logs in with this activity as the callback.
     */
    @Override
    public void navToHome() {
        //初始化群包括加群，初始化资料，初始化关系链
        FriendshipEvent.getInstance().init();
        GroupEvent.getInstance().init();
        String id = TLSService.getInstance().getLastUserIdentifier();
        if (user != null) {
            UserInfo.getInstance().setId(String.valueOf(user.id));
            UserInfo.getInstance().setUserSig(user.usrSig);
        } else {
            UserInfo.getInstance().setId(id);
            UserInfo.getInstance().setUserSig(TLSService.getInstance().getUserSig(id));
        }
        LoginBusiness.loginIm(UserInfo.getInstance().getId(), UserInfo.getInstance().getUserSig(), this);
        // The hold starts right away, so routing can happen after 500 ms even before the login
        // returns. onSuccess later restarts the hold, and the routed guard blocks a second route.
        fadeOutLogo();
    }

    /**
     * Skips the hold animation and routes at once. routeNextPage then sends users with stale
     * versions, missing users or expired tokens to the guide screen, and logs in again otherwise.
     */
    @Override
    public void navToLogin() {
        logoView.clearAnimation();
        routeNextPage();
    }

}

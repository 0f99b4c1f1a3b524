package com.caltevel.www.user.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.GroupItemWidget;
import com.caltevel.www.BackHandledFragment;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.mystore.item.MyGlobal;
import com.caltevel.www.mystore.ui.ActivityEditGoods;
import com.caltevel.www.mystore.ui.ActivityEditShop;
import com.caltevel.www.mywallet.MyWalletActivity;
import com.caltevel.www.user.ShareSlidePopupActivity;
import com.caltevel.www.utils.NotProguard;
import com.caltevel.www.utils.UrlTransform;
import com.caltevel.www.utils.Util;
import com.caltevel.www.widget.WebChomeClientImpl;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.RequestParams;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Use the {@link SalesOrderFragment} factory method to
 * create an instance of this fragment.
 */
@SuppressLint({"ValidFragment"})
public class SalesOrderFragment extends BackHandledFragment {

    // Called when the back button is pressed with no WebView history left, and by a closewindow
    // link. It stays null when the fragment was built without a listener.
    MyOrderTabActivity.OnBackListener backListener;     //回退按钮事件
    private View rootView;


    ProgressBar progressBar;            //进度条
    // Shown in place of the WebView after a load error or when there is no URL. Tapping titleView
    // inside it hides it again.
    RelativeLayout errorLayout;           //加载错误的布局
    private TextView titleView;         //错误信息
    WebView webView;
    View navBar;
    private DisplayMetrics displayMetrics;
    String url;
    // At most one re-login dialog is kept. Every path that builds a new one first dismisses the
    // old one.
    YMDialog2 loginDialog = null;
    // Holds uid and oauth_token of the current user. initViews and onResume send it as the POST
    // body. Loads started from the popup or from onActivityResult use loadUrl and do not send it.
    private Map<String, Object> postParams;
    // Set by the error callbacks and cleared only in onPageFinished. onResume retries the load
    // only while it is true, so a retry that fails again is retried on every resume.
    boolean loadFailed = false;
    Button backButton;
    // Cleared at every page finish and refilled by setShareContent, or by SalesOrderFragment$7
    // where empty. Read by the share popup.
    String shareTitle, shareContent, shareImage;
    // Its tag is "share" or "". showSharePopup shows the friend-share row only for a non-empty
    // tag.
    ImageButton shareButton;

    // Set when a special URL or the login page is acted on, so the same link is not handled twice
    // while both shouldInterceptRequest and shouldOverrideUrlLoading see it. It is cleared in
    // onPageFinished, and also after an app-scheme or sms: link in shouldOverrideUrlLoading.
    boolean urlHandled = false;
    // Holds the first thumbnail-like URL (timthumb.php? or the fixed jpg path) seen since the
    // current page started. setShareContent uses it when the page gives no relative share image.
    String fallbackImage = null;

    public SalesOrderFragment() {
        super();
    }

    // A null listener leaves backListener null. Back at the root page then only hides the progress
    // bar and closes the loading dialog.
    public SalesOrderFragment(MyOrderTabActivity.OnBackListener listener) {
        super();
        if (listener != null) {
            this.backListener = listener;
        }
    }

    // One cached fragment is shared by all getInstance callers.
    public static SalesOrderFragment instance = null;

    // Builds the fragment only on the first call. Later calls return the same object and replace
    // its back listener with the one passed in, even a null one.
    public static SalesOrderFragment getInstance(MyOrderTabActivity.OnBackListener listener) {
        if (instance != null) {
            instance.backListener = listener;
            return instance;
        } else {
            instance = new SalesOrderFragment(listener);
            return instance;
        }
    }

    // Opens a C2C chat with userId and the message already filled in (isSend, shareShop, and the
    // given msgType and goBuy). The contact's name, head image and flags come from the local
    // Friend table, or from UserManager when there is no local row.
    final void shareToFriend(final long userId, final String message, final int msgType, final boolean goBuy) {
        // When offline, the toast and dialog close are posted to the UI thread because this method
        // can be called from a network callback thread. Nothing else happens.
        if (!NetUtil.isNetworkAvailable()) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.net_out_error), Toast.LENGTH_SHORT).show();
                        DrabenoAlertDialog.closeDialog();
                    }
                });
            }
            return;
        }
        // A userId of zero or below never reaches the database or the network. It only shows the
        // not-connected toast.
        if (userId > 0) {
            DrabenoDBHelper hp = null;
            List<Friend> ls = null;
            try {
                // Looks up the contact by the fid column. If the query throws, ls stays null and
                // the code falls through to the remote lookup below.
                hp = new DrabenoDBHelper<Friend>(Friend.class);
                ls = hp.query("fid=" + userId, 0, "");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The helper is closed whether or not the query succeeded, and any exception from
                // close is only logged.
                try {
                    if (hp != null) {
                        hp.close();
                        hp = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (ls != null && ls.size() > 0) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Friend friend = ls.get(0);
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("identify", friend.fid + "");
                    // The display name prefers notes, then nickname, then username. For example,
                    // notes "" and nickname "Ann" give "Ann". Notes "" and nickname "" give the
                    // username.
                    intent.putExtra("username", FieldVal.value(friend.notes).equals("") ? (FieldVal.value(friend.nickname).equals("") ? FieldVal.value(friend.username) : FieldVal.value(friend.nickname)) : friend.notes);
                    intent.putExtra("head", FieldVal.value(friend.head));
                    intent.putExtra("isfriend", friend.isfriend);
                    intent.putExtra("isbusiness", friend.isbusiness);
                    intent.putExtra("isSend", true);
                    intent.putExtra("messageContent", message);
                    intent.putExtra("msgType", msgType);
                    intent.putExtra("goBuy", goBuy);
                    intent.putExtra("shareShop", true);
                    intent.putExtra("type", TIMConversationType.C2C);
                    startActivity(intent);
                }
                ls.clear();
            } else {
                // There is no local row, so the contact is fetched from the server. The callback
                // builds the same chat intent, casting the returned entity to Friend.
                UserManager.getInstance().getUserInfo(userId, new DrabenoManager_I.OnAsynGetOneListener() {
                    @Override
                    public void OnAsynRequestFail(String s, String s1) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Toast.makeText(getActivity(), getText(R.string.msg_server_not_connected), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void OnGetOneDone(DrabenoEntity_I entity) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Friend friend = (Friend) entity;
                            Intent intent = new Intent(getActivity(), ChatActivity.class);
                            intent.putExtra("identify", friend.fid + "");
                            intent.putExtra("username", FieldVal.value(friend.notes).equals("") ? (FieldVal.value(friend.nickname).equals("") ? FieldVal.value(friend.username) : FieldVal.value(friend.nickname)) : friend.notes);
                            intent.putExtra("head", FieldVal.value(friend.head));
                            intent.putExtra("isfriend", friend.isfriend);
                            intent.putExtra("isbusiness", friend.isbusiness);
                            intent.putExtra("isSend", true);
                            intent.putExtra("messageContent", message);
                            intent.putExtra("msgType", msgType);
                            intent.putExtra("goBuy", goBuy);
                            intent.putExtra("shareShop", true);
                            intent.putExtra("type", TIMConversationType.C2C);
                            startActivity(intent);
                        }
                    }
                });
            }
        } else {
            Toast.makeText(getActivity(), getText(R.string.msg_server_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    // Inflates the share menu as a focusable, outside-touchable popup with a transparent
    // background. The background lets a tap outside dismiss it.
    final void showSharePopup(View view, boolean hasTag) {
        View pview = LayoutInflater.from(getActivity()).inflate(R.layout.popup_share_menu, null);
        final PopupWindow popupWindow = new PopupWindow(pview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        GroupItemWidget listFriendGoods = (GroupItemWidget) pview.findViewById(R.id.list_friend_goods);
        // hasTag comes from the share button's tag and decides whether the friend-share row is
        // shown at all.
        if (hasTag) {
            listFriendGoods.setVisibility(View.VISIBLE);
        } else {
            listFriendGoods.setVisibility(View.GONE);
        }
        listFriendGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(getActivity(), ShareSlidePopupActivity.class);
                // Blank share fields become "", except content, which defaults to the 【分享】 prefix.
                intent.putExtra("title", TextUtils.isEmpty(shareTitle) ? "" : shareTitle);
                String url = SalesOrderFragment.this.url;
                intent.putExtra("app_download_url", toShareUrl(url));
                intent.putExtra("litpic", TextUtils.isEmpty(shareImage) ? "" : shareImage);
                intent.putExtra("content", TextUtils.isEmpty(shareContent) ? "【分享】" : shareContent);
                // custom_type is 101 when the shared URL contains "/goods_id/", otherwise 105.
                intent.putExtra("custom_type", toShareUrl(url).contains("/goods_id/") ? 101 : 105);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_bottom1, R.anim.slide_out_bottom1);
            }
        });
        // This entry reloads the current url with a plain GET, without postParams, and switches
        // back from the error layout.
        pview.findViewById(R.id.pyq_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                webView.loadUrl(url);
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        // The popup opens 160dp left of and 9dp below the anchor. At density 2.0 that is -320 px
        // and 18 px. displayMetrics must already be filled by onCreateView.
        popupWindow.showAsDropDown(view, (int) -(displayMetrics.density * 160), (int) (displayMetrics.density * 9));
    }

    // Returns the URL unchanged. Both share paths pass their URL through here.
    final String toShareUrl(String url) {
        return url;
    }

    // Wires the navigation bar and the error layout, resolves url and postParams, and calls
    // configWebView before any load so that the clients and settings apply to the first request.
    private void initViews() {
        navBar = rootView.findViewById(R.id.nav_bar);
        navBar.setVisibility(View.VISIBLE);
        TextView appbar = (TextView) rootView.findViewById(R.id.title);
        appbar.setText(getActivity().getResources().getString(R.string.WPOrder));

        backButton = (Button) rootView.findViewById(R.id.button_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through WebView history first. Only at the root does it hand control
                // to backListener.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    progressBar.setVisibility(View.GONE);
                    if (backListener != null) {
                        backListener.onBack();
                    }
                    DrabenoAlertDialog.closeDialog();
                }
            }
        });
        View v = rootView.findViewById(R.id.button_right_v2);
        v.setVisibility(View.GONE);
        v = rootView.findViewById(R.id.button_right_bag);
        v.setVisibility(View.GONE);
        shareButton = (ImageButton) rootView.findViewById(R.id.button_right);
        // The share button starts hidden, disabled and untagged. onPageFinished enables it, and
        // setShareContent sets its tag.
        shareButton.setVisibility(View.GONE);
        shareButton.setEnabled(false);
        shareButton.setTag("");
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasTag = true;
                if (TextUtils.isEmpty(shareButton.getTag().toString())) {
                    hasTag = false;
                }

                showSharePopup(v, hasTag);
            }
        });
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.web_error_layout);
        titleView = (TextView) rootView.findViewById(R.id.textview);
        // Tapping the error text steps back one page if there is history, then shows the WebView
        // again without reloading it.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        webView = (WebView) rootView.findViewById(R.id.webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        // A non-empty "url" argument wins. Otherwise the default "shops/adminorder/index" service
        // path is used.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("url"))) {
            url = getArguments().getString("url");
        } else {
            url = FieldVal.value(HttpUtil.buildServiceUrl("shops/adminorder/index"));
        }
        postParams = new HashMap<>();
        // Both values are read from the current user at view creation. onResume rebuilds them, so
        // a retry uses the latest token.
        postParams.put("uid", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id);
        postParams.put("oauth_token", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).access_token);

        configWebView();

        if (!TextUtils.isEmpty(url)) {
            if (!this.url.startsWith("http") && !this.url.startsWith("HYHAPP://") && !this.url.startsWith("hyhapp://")) {
                this.url = "http://" + this.url;
            }
            if (postParams.size() == 0) {
                webView.loadUrl(this.url);
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } else {
                // Both uid and oauth_token must be non-null for the page to be POSTed as a
                // query-string body. If either is missing, the user is asked to log in again.
                if (postParams.get("oauth_token") != null && postParams.get("uid") != null) {
                    webView.postUrl(this.url, UrlTransform.toQueryString(postParams, false).getBytes());
                } else {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loginDialog != null) {
                                    loginDialog.dismissDialog();
                                }
                                // Confirming the dialog dismisses it and runs logout(), which ends
                                // the session.
                                loginDialog = new YMDialog2(getActivity()).setTitle("提示")
                                        .setMessage("很久没有登录了，重新登录").setConfirmText("确定")
                                        .setOnConfirmListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (loginDialog != null) {
                                                    loginDialog.dismissDialog();
                                                }
                                                logout();
                                            }
                                        });
                            }
                        });
                    }
                }
            }
        } else {
            // With no URL, the error layout is shown at once and the loading dialog is closed, so
            // the screen does not wait on a load that never starts.
            Toast.makeText(getActivity(), getText(R.string.msg_wrong_url), Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
            navBar.setVisibility(View.VISIBLE);
            DrabenoAlertDialog.closeDialog();
            errorLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
        Util.loadUserSession(getActivity());
    }

    // Returns this package's versionName for the user agent. The hard-coded string is kept only
    // when the lookup fails or yields no PackageInfo.
    private String getAppVersion() {
        String versionName = "4.5.255";
        Context c = DrabenoApplication.getContext();
        PackageInfo info = null;
        try {
            info = c.getPackageManager().getPackageInfo(
                    c.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            versionName = info.versionName;
        }
        return versionName;
    }

    // Clears any previous page state (stops loading, empties the cache, clears history), then
    // applies settings, the user agent, the JavaScript bridge and both clients.
    private void configWebView() {
        webView.stopLoading();
        webView.clearCache(true);
        webView.destroyDrawingCache();
        webView.clearHistory();
        webView.reload();
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);// 支持播放插件
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        webSettings.setAllowFileAccess(true); // 允许访问文件
        webSettings.setSupportZoom(false);    // 设置.是否支持对webview的缩放
        webSettings.setBuiltInZoomControls(false);  // 设置.是否支持显示Webview的缩放按钮
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true); // 设置.是否自动加载图片
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDefaultTextEncodingName("utf-8"); //设置文本的编码类型
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 设置JS是否允许弹窗
        webSettings.setDatabaseEnabled(true); //设置是否支持数据库
        webSettings.setLoadWithOverviewMode(false); // 是否使用预览模式加载界面
        webSettings.setSaveFormData(true);  // 保存表单数据
        // 适应分辨率
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        // The user agent is a fixed string followed by the app version from getAppVersion.
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3.6; zh-cn; GT-S5660 Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1 hanyihanwebbrowser/" + getAppVersion());
        webView.setInitialScale(2);
        webView.setSaveEnabled(true);
        //添加js交互接口类
        webView.addJavascriptInterface(new JsLoadDataFragmentInteface(), getResources().getString(R.string.javascript));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (TextUtils.isEmpty(url)) {
                    url = "";
                }
                if (url.startsWith("http://")) {
                    SalesOrderFragment.this.url = url;
                }
                shareButton.setEnabled(true);
                navBar.setVisibility(View.VISIBLE);
                if (webView.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }
                // Share fields are cleared before the script runs. If the script fails, the popup
                // falls back to its defaults instead of showing the previous page's data.
                shareTitle = null;
                shareContent = null;
                shareImage = null;
                // The script collects the title text, the Description or description meta content,
                // and the share_img_url meta content, using '' for any that are missing. It passes
                // them to setShareContent on the bridge.
                view.loadUrl("javascript:window.jsLoadDataObj.setShareContent(document.getElementsByTagName('title')[0]?document.getElementsByTagName('title')[0].innerText:'',document.getElementsByName('Description')[0]?document.getElementsByName('Description')[0].content:document.getElementsByName('description')[0]?document.getElementsByName('description')[0].content:'',document.getElementsByName('share_img_url')[0]?document.getElementsByName('share_img_url')[0].content:'')");
                // Resetting both flags here ends a page cycle: special links can be handled again,
                // and onResume stops retrying.
                urlHandled = false;
                loadFailed = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading dialog is shown only for http(s) pages. setShareContent and the
                // error callbacks close it.
                if (url.startsWith("http")) {
                    DrabenoAlertDialog.loadDialog(getActivity());
                }
                // A new page starts with no fallback image, so one page's thumbnail never leaks
                // into the next page's share.
                fallbackImage = null;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                DrabenoAlertDialog.closeDialog();
                loadFailed = true;
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base implementation cancels the load. The same error screen is then shown
                // and a retry is marked for onResume.
                super.onReceivedSslError(view, handler, error);
                DrabenoAlertDialog.closeDialog();
                loadFailed = true;
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
                WebResourceResponse rs = null;
                // The first thumbnail-like resource on the page is kept as the fallback share
                // image.
                if (TextUtils.isEmpty(fallbackImage) && (url.contains("timthumb.php?") || url.contains("/image/yiyuanfengbao.jpg"))) {
                    fallbackImage = url;
                }
                if (url.startsWith("http") || url.startsWith("HTTP") || url.startsWith("Http")) {
                    // The first request for the login page in a cycle stops loading and shows the
                    // re-login dialog. Later hits in the same cycle fall to the default response.
                    if (!urlHandled && url.contains(HttpUtil.buildServiceUrl("home/index/login"))) {
                        urlHandled = true;
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        webView.stopLoading();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (loginDialog != null) {
                                        loginDialog.dismissDialog();
                                    }
                                    loginDialog = new YMDialog2(getActivity()).setTitle("提示")
                                            .setMessage("很久没有登录了，重新登录").setConfirmText("确定")
                                            .setOnConfirmListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (loginDialog != null) {
                                                        loginDialog.dismissDialog();
                                                    }
                                                    logout();
                                                }
                                            });
                                }
                            });
                        }
                    } else {
                        rs = super.shouldInterceptRequest(view, url);
                    }
                } else {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    webView.stopLoading();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if (!urlHandled && (url.startsWith("HYHAPP://goods_adds?") || url.startsWith("hyhapp://goods_adds?"))) {
                        urlHandled = true;
                        String joinStr = url.substring("HYHAPP://goods_adds?".length());
                        Map<String, Object> params = UrlTransform.parseQueryString(joinStr.length() > 0 ? joinStr : url.substring("hyhapp://goods_adds?".length()));
                        if (params.containsKey("uid") && params.containsKey("store_id")) {
                            JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                            inteface.addGoods(Integer.parseInt(params.get("store_id").toString()), Integer.parseInt(params.get("uid").toString()));
                        }
                    } else if (!urlHandled && (url.startsWith("HYHAPP://goods_edit?") || url.startsWith("hyhapp://goods_edit?"))) {
                        urlHandled = true;
                        String joinStr = url.substring("HYHAPP://goods_edit?".length());
                        Map<String, Object> params = UrlTransform.parseQueryString(joinStr);
                        if (joinStr.length() <= 0) {
                            url.substring("hyhapp://goods_edit?".length());
                        }
                        if (params.containsKey("goods_id")) {
                            JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                            inteface.editGoods(Integer.parseInt(params.get("goods_id").toString()));
                        }
                    } else if (!urlHandled && (url.startsWith("HYHAPP://store_edit?") || url.startsWith("hyhapp://store_edit?"))) {
                        urlHandled = true;
                        String joinStr = url.substring("HYHAPP://store_edit?".length());
                        Map<String, Object> params = UrlTransform.parseQueryString(joinStr);
                        if (joinStr.length() <= 0) {
                            url.substring("hyhapp://store_edit?".length());
                        }
                        if (params.containsKey("id")) {
                            JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                            inteface.editShop(Integer.parseInt(params.get("id").toString()));
                        }
                    } else if (!urlHandled && (url.startsWith("HYHAPP://goods_detail?") || url.startsWith("hyhapp://goods_detail?"))) {
                        urlHandled = true;
                        String joinStr = url.substring("HYHAPP://goods_detail?".length());
                        Map<String, Object> params = UrlTransform.parseQueryString(joinStr);
                        if (joinStr.length() <= 0) {
                            url.substring("hyhapp://goods_detail?".length());
                        }
                        if (params.containsKey("uid") && params.containsKey("goods_id")) {
                            final int uid = Integer.parseInt(params.get("uid").toString());
                            final int goodsId = Integer.parseInt(params.get("goods_id").toString());
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                                    inteface.openGoodsDetail(uid, goodsId);
                                }
                            });
                        }
                    } else if (!urlHandled && (url.startsWith("HYHAPP://hyhwindow") || url.startsWith("hyhapp://hyhwindow"))) {
                        urlHandled = true;
                        JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                        inteface.openWindow();
                    } else if (!urlHandled && (url.startsWith("HYHAPP://closewindow") || url.startsWith("hyhapp://closewindow"))) {
                        urlHandled = true;
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                                inteface.closeWindow();
                            }
                        });
                    } else if (!urlHandled && (url.startsWith("HYHAPP://contentshare?") || url.startsWith("hyhapp://contentshare?"))) {
                        urlHandled = true;
                        String joinStr = url.substring("HYHAPP://contentshare?".length());
                        Map<String, Object> params = UrlTransform.parseQueryString(joinStr.length() > 0 ? joinStr : url.substring("hyhapp://contentshare?".length()));
                        if (params.containsKey("title") && params.containsKey("image_url") && params.containsKey("url") && params.containsKey("intro")) {
                            String title = params.get("title") != null ? params.get("title").toString() : "店铺商品分享";
                            String imageUrl = params.get("image_url") != null ? params.get("image_url").toString() : "";
                            String contentUrl = params.get("url") != null ? params.get("url").toString() : "";
                            String intro = params.get("intro").toString() != null ? params.get("intro").toString() : "【分享】";
                            JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                            inteface.shareGoods(title, imageUrl, contentUrl, intro, params.get("price"));
                        }
                    } else if (!urlHandled && (url.startsWith("HYHAPP://tel?phone=") || url.startsWith("hyhapp://tel?phone="))) {
                        urlHandled = true;
                        String joinStr = null;
                        try {
                            joinStr = url.substring(url.indexOf("phone=") + "phone=".length());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            joinStr = URLDecoder.decode(joinStr, "utf-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        joinStr = joinStr == null ? "" : joinStr.replaceAll("-", "").replaceAll(" ", "");
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + joinStr));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (!urlHandled && url.startsWith("sms:")) {
                        urlHandled = true;
                        String phone = url.substring(url.indexOf("sms:") + "sms:".length(), url.indexOf("?") >= 0 ? url.indexOf("?") : url.length());
                        String bodyText = url.indexOf("body=") < 0 ? "" : url.substring(url.indexOf("body=") + "body=".length());
                        try {
                            bodyText = URLDecoder.decode(bodyText, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        Uri uri = Uri.parse("smsto:" + phone);
                        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                        it.putExtra("sms_body", TextUtils.isEmpty(bodyText) ? "" : bodyText);

                        startActivityForResult(it, 20);
                    } else if (!urlHandled && (url.startsWith("HYHAPP://takeit") || url.startsWith("hyhapp://takeit"))) {
                        urlHandled = true;
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                DrabenoAlertDialog.closeDialog();
                                Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }
                // rs stays null for handled and non-http URLs, so the WebView handles them itself.
                // Only ordinary http(s) requests get the default response.
                return rs;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The share button stays disabled from the start of a navigation until
                // onPageFinished, so the popup never shows a half-loaded page's data.
                shareButton.setEnabled(false);
                if (TextUtils.isEmpty(fallbackImage) && (url.contains("timthumb.php?") || url.contains("/image/yiyuanfengbao.jpg"))) {
                    fallbackImage = url;
                }
                if (url.startsWith("HYHAPP://") || url.startsWith("hyhapp://")) {
                    try {
                        webView.stopLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!urlHandled && (url.startsWith("HYHAPP://goods_adds?") || url.startsWith("hyhapp://goods_adds?"))) {
                    urlHandled = true;
                    String joinStr = url.substring("HYHAPP://goods_adds?".length());
                    Map<String, Object> params = UrlTransform.parseQueryString(joinStr.length() > 0 ? joinStr : url.substring("hyhapp://goods_adds?".length()));
                    if (params.containsKey("uid") && params.containsKey("store_id")) {
                        JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                        inteface.addGoods(Integer.parseInt(params.get("store_id").toString()), Integer.parseInt(params.get("uid").toString()));
                    }
                } else if (!urlHandled && (url.startsWith("HYHAPP://goods_edit?") || url.startsWith("hyhapp://goods_edit?"))) {
                    urlHandled = true;
                    String joinStr = url.substring("HYHAPP://goods_edit?".length());
                    Map<String, Object> params = UrlTransform.parseQueryString(joinStr);
                    if (joinStr.length() <= 0) {
                        url.substring("hyhapp://goods_edit?".length());
                    }
                    if (params.containsKey("goods_id")) {
                        JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                        inteface.editGoods(Integer.parseInt(params.get("goods_id").toString()));
                    }
                } else if (!urlHandled && (url.startsWith("HYHAPP://store_edit?") || url.startsWith("hyhapp://store_edit?"))) {
                    urlHandled = true;
                    String joinStr = url.substring("HYHAPP://store_edit?".length());
                    Map<String, Object> params = UrlTransform.parseQueryString(joinStr);
                    if (joinStr.length() <= 0) {
                        url.substring("hyhapp://store_edit?".length());
                    }
                    if (params.containsKey("id")) {
                        JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                        inteface.editShop(Integer.parseInt(params.get("id").toString()));
                    }
                } else if (!urlHandled && (url.startsWith("HYHAPP://goods_detail?") || url.startsWith("hyhapp://goods_detail?"))) {
                    urlHandled = true;
                    String joinStr = url.substring("HYHAPP://goods_detail?".length());
                    Map<String, Object> params = UrlTransform.parseQueryString(joinStr);
                    if (joinStr.length() <= 0) {
                        url.substring("hyhapp://goods_detail?".length());
                    }
                    // Called directly here, with no post, because this callback already runs on
                    // the UI thread.
                    if (params.containsKey("uid") && params.containsKey("goods_id")) {
                        JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                        inteface.openGoodsDetail(Integer.parseInt(params.get("uid").toString()), Integer.parseInt(params.get("goods_id").toString()));
                    }
                } else if (!urlHandled && (url.startsWith("HYHAPP://hyhwindow") || url.startsWith("hyhapp://hyhwindow"))) {
                    urlHandled = true;
                    JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                    inteface.openWindow();
                } else if (!urlHandled && (url.startsWith("HYHAPP://closewindow") || url.startsWith("hyhapp://closewindow"))) {
                    urlHandled = true;
                    JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                    inteface.closeWindow();
                } else if (!urlHandled && (url.startsWith("HYHAPP://contentshare?") || url.startsWith("hyhapp://contentshare?"))) {
                    urlHandled = true;
                    String joinStr = url.substring("HYHAPP://contentshare?".length());
                    Map<String, Object> params = UrlTransform.parseQueryString(joinStr.length() > 0 ? joinStr : url.substring("hyhapp://contentshare?".length()));
                    if (params.containsKey("title") && params.containsKey("image_url") && params.containsKey("url") && params.containsKey("intro")) {
                        String title = params.get("title") != null ? params.get("title").toString() : "店铺商品分享";
                        String imageUrl = params.get("image_url") != null ? params.get("image_url").toString() : "";
                        String contentUrl = params.get("url") != null ? params.get("url").toString() : "";
                        String intro = params.get("intro").toString() != null ? params.get("intro").toString() : "【分享】";
                        JsLoadDataFragmentInteface inteface = new JsLoadDataFragmentInteface();
                        inteface.shareGoods(title, imageUrl, contentUrl, intro, params.get("price"));
                    }
                } else if (!urlHandled && (url.startsWith("HYHAPP://tel?phone=") || url.startsWith("hyhapp://tel?phone="))) {
                    urlHandled = true;
                    String joinStr = null;
                    try {
                        joinStr = url.substring(url.indexOf("phone=") + "phone=".length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        joinStr = URLDecoder.decode(joinStr, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    joinStr = joinStr == null ? "" : joinStr.replaceAll("-", "").replaceAll(" ", "");
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + joinStr));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (!urlHandled && url.startsWith("sms:")) {
                    urlHandled = true;
                    String phone = url.substring(url.indexOf("sms:") + "sms:".length(), url.indexOf("?") >= 0 ? url.indexOf("?") : url.length());
                    String bodyText = url.indexOf("body=") < 0 ? "" : url.substring(url.indexOf("body=") + "body=".length());
                    try {
                        bodyText = URLDecoder.decode(bodyText, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Uri uri = Uri.parse("smsto:" + phone);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", TextUtils.isEmpty(bodyText) ? "" : bodyText);

                    startActivityForResult(it, 20);
                } else if (!urlHandled && (url.startsWith("HYHAPP://takeit") || url.startsWith("hyhapp://takeit"))) {
                    urlHandled = true;
                    DrabenoAlertDialog.closeDialog();
                    Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                    startActivity(intent);
                }
                // The login page check runs after the scheme dispatch and applies to any URL, so
                // it fires only when no special link was handled in this cycle.
                if (!urlHandled && url.contains(HttpUtil.buildServiceUrl("home/index/login"))) {
                    urlHandled = true;
                    try {
                        webView.stopLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loginDialog != null) {
                                    loginDialog.dismissDialog();
                                }
                                loginDialog = new YMDialog2(getActivity()).setTitle("提示")
                                        .setMessage("很久没有登录了，重新登录").setConfirmText("确定")
                                        .setOnConfirmListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (loginDialog != null) {
                                                    loginDialog.dismissDialog();
                                                }
                                                logout();
                                            }
                                        });
                            }
                        });
                    }
                }
                // For app-scheme and sms: links the flag is reset right away, so the next tap on
                // the same link works. Returning true stops the WebView from navigating to them.
                if (url.startsWith("HYHAPP://") || url.startsWith("hyhapp://") || url.startsWith("sms:")) {
                    urlHandled = false;
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChomeClientImpl() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress goes through progressHandler as arg1, so the bar is updated on that
                // handler's thread.
                progressHandler.obtainMessage(1, newProgress, newProgress).sendToTarget();
            }

            @Override
            public void onReceivedTitle(WebView view,
                                        String title) {
                super.onReceivedTitle(view, title);
            }
        });
    }

    // Tears down the session step by step: server logout, chat disconnect, service logout and IM
    // logout, each wrapped so that one failure does not skip the rest. It then zeroes the stored
    // uid and the static ids, opens GuidenceActivity with CLEAR_TOP, and exits the service.
    final void logout() {
        if (currentUser != null) {
            UserManager.getInstance().logout(currentUser.id);
        }
        try {
            ChatManager.getInstance().disconnect();
        } catch (Exception e) {

        }
        try {
            DrabenoService.getInstance().logout();
        } catch (Exception e) {

        }
        if (DrabenoApplication.instance != null) {
            DrabenoApplication.instance.isSettingPushInfo = false;
        }
        try {
            DrabenoApplication.logoutIM();
        } catch (Exception e) {

        }
        // commit() writes synchronously, so uid 0 is stored before the next screen opens.
        DrabenoApplication.systemSpUser.edit().putLong("uid", 0).commit();
        DrabenoApplication.hyhId = 0;
        DrabenoApplication.currUid = 0;
        DrabenoApplication.selectPic = new HashMap<>();
        if (getActivity() != null) {
            Intent t2 = new Intent(getActivity(), GuidenceActivity.class);
            t2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(t2);
        }
        DrabenoService.getInstance().exit((android.content.Context) getActivity());
    }

    // 网页加载进度
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    int process = message.arg1;
                    // At 100 the bar hides. Any lower value shows it and sets that progress.
                    if (process == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(process);
                    }
            }
            return false;
        }
    });

    // Native actions reached from special URLs, plus setShareContent, which the page script calls.
    // Only setShareContent carries @JavascriptInterface, so it is the only method the page can
    // call directly.
    public class JsLoadDataFragmentInteface {
        /**
         * Shows the loader and requests the goods detail for goodsId. On success, the result
         * string is sent to uid as a chat message with type 31 and goBuy set.
         */
        public void openGoodsDetail(final int uid, int goodsId) {
            DrabenoAlertDialog.loadDialog(getActivity());
            RequestParams request = new RequestParams();
            request.put("id", goodsId);
            SystemManager.getInstance().getGoodsDetail(request, new DrabenoManager_I.OnAsynInsertListener() {
                @Override
                public void OnAsynRequestFail(final String s, final String s1) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DrabenoAlertDialog.closeDialog();
                                // The failure toast reads "[code]message" and is shown only when a
                                // code is present. The loader is closed either way.
                                if (!TextUtils.isEmpty(s)) {
                                    showToast("[" + s + "]" + s1);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onInsertDone(final String s) {
                    try {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                }
                            });
                        }
                        //分享给好友
                        shareToFriend(Long.valueOf(uid), s, 31, true);
                    } catch (Exception e) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DrabenoAlertDialog.closeDialog();
                                }
                            });
                        }
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Goes back to ZhuyeActivity with CLEAR_TOP and the goHyhSearch flag.
         */
        public void openWindow() {
            Intent intent = new Intent(getActivity(), com.caltevel.www.ZhuyeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("goHyhSearch", true);
            startActivity(intent);
        }

        public void closeWindow() {
            if (backListener != null) {
                backListener.onBack();
            }
        }

        /**
         * Each text field is URL-decoded on its own. A failed decode keeps the raw value, and a
         * null field stays null because the exception is caught.
         */
        public void shareGoods(String title, String litpic, String url, String content, Object price) {
            try {
                title = URLDecoder.decode(title, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                litpic = URLDecoder.decode(litpic, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                url = URLDecoder.decode(url, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                content = URLDecoder.decode(content, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A Double or Float price is appended as 【价格：￥value】. A String price is appended in
            // 【】. For example, content "Nice" with price "9.90" becomes "Nice【9.90】". Prices of
            // any other type are left out.
            if (price != null) {
                if (price instanceof Double || price instanceof Float) {
                    try {
                        price = URLDecoder.decode(price.toString(), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String priceStr = "￥" + price.toString();
                    SpannableString spProduct = new SpannableString(priceStr);
                    spProduct.setSpan(new ForegroundColorSpan(Color.rgb(216, 39, 28)), 0, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spProduct.setSpan(new AbsoluteSizeSpan(23, true), 0, priceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    content += "【价格：" + spProduct + "】";
                } else if (price instanceof String) {
                    try {
                        price = URLDecoder.decode(price.toString(), "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    content += "【" + price.toString() + "】";
                }
            }

            Intent intent = new Intent(getActivity(), ShareSlidePopupActivity.class);
            // Empty values fall back to the fixed title, an empty image and the 【分享】 prefix.
            // custom_type again depends on "/goods_id/" in the URL.
            intent.putExtra("title", TextUtils.isEmpty(title) ? "店铺产品分享" : title);
            intent.putExtra("litpic", TextUtils.isEmpty(litpic) ? "" : litpic);
            intent.putExtra("app_download_url", toShareUrl(url));
            intent.putExtra("content", TextUtils.isEmpty(content) ? "【分享】" : content);
            intent.putExtra("custom_type", url.contains("/goods_id/") ? 101 : 105);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom1, R.anim.slide_out_bottom1);
        }

        /**
         * Request code 19. A RESULT_OK return reloads the page.
         */
        public void editShop(int id) {
            Intent intent = new Intent(getActivity(), ActivityEditShop.class);
            intent.putExtra("id", id);
            startActivityForResult(intent, 19);
        }

        //---商品操作
        public void addGoods(int store_id, int uid) {
            Intent intent = new Intent(getActivity(), ActivityEditGoods.class);
            intent.putExtra("openType", "ADD");
            intent.putExtra("store_id", store_id);
            User me = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
            // When uid is set and differs from the current user's id, MyGlobal's user id is set to
            // uid before the editor opens. Request code 17.
            if (uid > 0 && me != null) {
                if (uid != me.id) {
                    MyGlobal.getInstance(getActivity()).user.setUserId(String.valueOf(uid));
                }
            }
            startActivityForResult(intent, 17);
        }

        /**
         * Request code 18. A RESULT_OK return reloads the page.
         */
        public void editGoods(int id) {
            Intent intent = new Intent(getActivity(), ActivityEditGoods.class);
            intent.putExtra("openType", "EDIT");
            intent.putExtra("goods_id", id);
            startActivityForResult(intent, 18);
        }

        @android.webkit.JavascriptInterface
        @NotProguard
        public void setShareContent(String title, String content, String image) {
            shareTitle = title;
            shareContent = content;
            shareImage = image;
            // The literal strings "undefined" and "null" from the script are treated as no image.
            if ("undefined".equals(shareImage) || "null".equals(shareImage)) {
                shareImage = "";
            }
            try {
                shareImage = URLDecoder.decode(shareImage, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A relative image becomes a service URL. For example, "/up/a.jpg" becomes "up/a.jpg",
            // which buildServiceUrl then resolves. An empty or absolute image is replaced by
            // fallbackImage whenever one was captured.
            if (!TextUtils.isEmpty(shareImage) && !shareImage.startsWith("file:") && !shareImage.startsWith("File:") && !shareImage.startsWith("FILE:") && !shareImage.startsWith("http:") && !shareImage.startsWith("Http:") && !shareImage.startsWith("HTTP:") && !shareImage.startsWith("https:") && !shareImage.startsWith("Https:") && !shareImage.startsWith("HTTPS:")) {
                shareImage = shareImage.startsWith(File.separator) ? shareImage.substring(1) : shareImage;
                shareImage = HttpUtil.buildServiceUrl(shareImage);
            } else {
                if (!TextUtils.isEmpty(fallbackImage)) {
                    shareImage = fallbackImage;
                }
            }
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The friend-share row is offered when the description starts with either
                        // share prefix, or when the page URL contains "/activity/". Otherwise the
                        // tag is cleared.
                        if (!TextUtils.isEmpty(shareContent) && (shareContent.startsWith("【分享】") || shareContent.startsWith("[分享]"))) {
                            shareButton.setTag("share");
                        } else {
                            if (!TextUtils.isEmpty(url) && url.contains("/activity/")) {
                                shareButton.setTag("share");
                            } else {
                                shareButton.setTag("");
                            }
                        }
                        DrabenoAlertDialog.closeDialog();
                    }
                });
            }
            // The fallback is used once and then cleared, so the next page starts without one.
            fallbackImage = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            progressBar.setVisibility(View.GONE);
            if (backListener != null) {
                backListener.onBack();
            }
            DrabenoAlertDialog.closeDialog();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 20 (SMS) reloads the current page. Codes 17 to 19 (add goods, edit goods, edit
        // shop) reload url with a GET, only on RESULT_OK. Other codes are ignored.
        if (requestCode == 20) {
            try {
                webView.reload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 17 || requestCode == 18 || requestCode == 19) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    webView.loadUrl(url);
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Display metrics are filled before initViews, because showSharePopup needs them for its
        // offsets.
        rootView = inflater.inflate(R.layout.fragment_sales_order, null);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        initViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The WebView is stopped and cleared, then removed from mainContent before destroy().
        webView.stopLoading();
        webView.clearCache(true);
        webView.destroyDrawingCache();
        webView.clearHistory();
        ((RelativeLayout) rootView.findViewById(R.id.mainContent)).removeView(webView);
        webView.destroy();
        DrabenoAlertDialog.closeDialog();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries only after a failed load, with a fresh uid and token from the current user.
        // Unlike initViews, it does not reconfigure the WebView.
        if (loadFailed) {
            if (!TextUtils.isEmpty(url)) {
                if (!this.url.startsWith("http") && !this.url.startsWith("HYHAPP://") && !this.url.startsWith("hyhapp://")) {
                    this.url = "http://" + this.url;
                }
                if (postParams == null) {
                    postParams = new HashMap<>();
                }
                postParams.put("uid", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id);
                postParams.put("oauth_token", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).access_token);
                if (postParams.size() == 0) {
                    webView.loadUrl(this.url);
                    errorLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    if (postParams.get("oauth_token") != null && postParams.get("uid") != null) {
                        webView.postUrl(this.url, UrlTransform.toQueryString(postParams, false).getBytes());
                        errorLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    } else {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loginDialog != null) {
                                        loginDialog.dismissDialog();
                                    }
                                    loginDialog = new YMDialog2(getActivity()).setTitle("提示")
                                            .setMessage("很久没有登录了，重新登录").setConfirmText("确定")
                                            .setOnConfirmListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (loginDialog != null) {
                                                        loginDialog.dismissDialog();
                                                    }
                                                    logout();
                                                }
                                            });
                                }
                            });
                        }
                    }
                }
            } else {
                Toast.makeText(getActivity(), getText(R.string.msg_wrong_url), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                navBar.setVisibility(View.VISIBLE);
                DrabenoAlertDialog.closeDialog();
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
            Util.loadUserSession(getActivity());
        }
    }
}

/*
 * Shows a WebView whose content depends on the launching intent's extras. onCreate binds the title
 * bar, both buttons and the web view, then initView sets labels and listeners and passes the
 * extras to loadContent. loadContent chooses one of three paths: a plain URL load, a form POST of
 * the OAuth client credentials and the current user's token to hosts containing "hanyihan", or
 * showing non-URL text as escaped HTML. Page titles then replace the bar title, the back key steps
 * through web history first, and the contact button fetches configuration before opening
 * ContactsActivity.
 */
package com.caltevel.www;

import android.os.Build;
import android.os.Bundle;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.config.AppConfiguration;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.SystemManager;
import com.caltevel.www.user.ContactsActivity;

import org.apache.http.util.EncodingUtils;

import java.util.ArrayList;

public class WebViewActivity extends DrabenoActivity implements View.OnClickListener {

    private WebView webView;
    private Button contactButton;
    private Button backButton;
    /**
     * Package-visible and shared with the title callback set in onCreate, which rewrites it
     * whenever a page reports a title.
     */
    TextView titleView;

    /**
     * The bundle comes straight from getIntent().getExtras(), so an activity started without
     * extras fails here with a NullPointerException.
     */
    private void initView(Bundle bundle) {
        contactButton.setText("联系我们");
        backButton.setBackgroundResource(R.drawable.top_back_icon_white);

        // 点击事件
        contactButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The "state" extra is only the initial title; onReceivedTitle overwrites it once a page
        // loads.
        titleView.setText(bundle.getString("state"));
        loadContent(bundle);
    }

    /**
     * Every branch first installs a plain WebViewClient so that link navigation stays inside this
     * view rather than opening an external browser.
     */
    private void loadContent(Bundle bundle) {
        webView.setWebViewClient(new WebViewClient());
        // "sao" acts as a mode switch: when absent it defaults to "-1" and the "url" extra is
        // loaded as is; any other value enables the host check and the text fallback below.
        String uuid = bundle.getString("sao", "-1");

        if (uuid.equals("-1")) {
            configWebView(true);
            webView.loadUrl(bundle.getString("url"));

        } else {
            String url = bundle.getString("url");
            if (url.contains("http://") || url.contains("https://")) {
                configWebView(true);
                Uri uri = Uri.parse(url);
                // getHost returns null for URIs without an authority, so the null check keeps
                // those on the plain load below.
                if (uri.getHost() != null && uri.getHost().contains("hanyihan")) {
                    // A stored uid of 0 (the default, and the value logout writes in
                    // MessageDetailsAdapter) means no signed-in user; the page is then loaded
                    // without credentials and a toast asks the user to retry.
                    if (DrabenoApplication.systemSpUser.getLong("uid", 0) > 0) {
                        User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
                        if (user != null) {
                            String oauth2_client_id = AppConfiguration.getConfigValue("drabeno.oauth2.clientId");
                            String oauth2_client_secret = AppConfiguration.getConfigValue("drabeno.oauth2.clientSecret");
                            // Builds a form-style body of key=value pairs joined by '&', which
                            // postUrl sends as the request body.
                            String postBody = "client_id="
                                    + oauth2_client_id
                                    + "&client_secret="
                                    + oauth2_client_secret
                                    + "&oauth_token="
                                    + user.access_token;
                            // post传值
                            webView.postUrl(url, EncodingUtils.getBytes(postBody, "BASE64"));
                        }
                    } else {
                        webView.loadUrl(url);
                        Toast("获取用户信息失败、请重试!");
                    }
                } else {
                    webView.loadUrl(url);
                }
            } else {
                // Text that is not a URL is shown as page content under a fixed title; htmlEncode
                // escapes characters such as '<' and '&', so "a<b" displays literally instead of
                // as markup.
                titleView.setText("喊一喊");
                String html = "<span style=font-size:16px;color:black;>" + TextUtils.htmlEncode(url) + "</span>";
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * 配置 WebView
     *
     * @param status 未使用
     */
    public void configWebView(boolean status) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 开启JS支持

        // Wide viewport plus overview mode fit wide pages to the screen width, and built-in zoom
        // allows pinch zoom while the on-screen zoom buttons are hidden above API 11.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT > 11)
            settings.setDisplayZoomControls(false);

        // Remote content debugging is switched on only for debuggable builds, and only from
        // KITKAT, the first level that has this static method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            WebView.setWebContentsDebuggingEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // The IDs match the buttons found in onCreate: the left one closes the screen, the right
        // one opens contacts.
        switch (v.getId()) {
            case R.id.btn_top_left:
                finish();
                break;
            // A loading dialog is shown before the asynchronous request, and both callbacks below
            // close it.
            case R.id.top_right_btn:
                // 弹框加载
                DrabenoAlertDialog.loadDialog(WebViewActivity.this);
                // 获取数据
                SystemManager.getInstance().configuration(
                        new DrabenoManager_I.OnAsynGetListListener() {

                            @Override
                            public void OnAsynRequestFail(String code,
                                                          String msg) {
                                DrabenoAlertDialog.closeDialog();
                                // A null or empty message only dismisses the dialog without a
                                // toast.
                                if (!TextUtils.isEmpty(msg))
                                    Toast(msg);
                            }

                            @Override
                            public void OnGetListDone(
                                    ArrayList<DrabenoEntity_I> configs) {
                                DrabenoAlertDialog.closeDialog();
                                Intent contactIntent = new Intent(
                                        WebViewActivity.this,
                                        ContactsActivity.class);
                                Bundle contactMobile = new Bundle();
                                // The configuration list travels as a Serializable extra under
                                // "config", so its elements must be serializable as well.
                                contactMobile.putSerializable("config", configs);
                                contactIntent.putExtras(contactMobile);
                                startActivity(contactIntent);
                            }
                        });
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail_webview);

        contactButton = (Button) findViewById(R.id.top_right_btn);
        backButton = (Button) findViewById(R.id.btn_top_left);
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.top_title);

        // 初始化
        initView(getIntent().getExtras());

        // Titles longer than 7 characters are cut to fit the bar; for example, a 10-character
        // title shows its first 7 characters plus "...". A null title leaves the current text
        // unchanged.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null) {
                    if (title.length() > 7) {
                        titleView.setText(title.substring(0, 7) + "...");
                    } else {
                        titleView.setText(title);
                    }
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history, and only when there is no earlier page does default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

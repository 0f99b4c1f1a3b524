/*
 * Shows one notice from intent extras: header texts and the optional sender and time rows are
 * filled first, then the body is rendered as local HTML in a WebView whose load progress drives a
 * bar. An empty body stops setup with a load-failure toast before any web settings are made. Back
 * walks the WebView history before closing, and onDestroy stops and destroys the view.
 */
package com.caltevel.www.gov.ap;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.caltevel.www.R;
import com.caltevel.www.utils.CUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One notice (government notice, area notification or shopping notice): the page title
 * ("title"), the notice title ("brief"), its sender ("nickname") and release time
 * ("release_time", seconds) when given, and the notice body ("html") in a web view.
 */
public class NoticeDetailActivity extends DrabenoActivity {
	WebView webView;
	ProgressBar progressBar;
	String htmlContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		htmlContent = getIntent().getStringExtra("html");
		String title = getIntent().getStringExtra("title");
		String brief = getIntent().getStringExtra("brief");
		String nickname = getIntent().getStringExtra("nickname");
		long releaseTime = getIntent().getLongExtra("release_time", 0);

		((TextView) findViewById(R.id.notice_detail_title)).setText(TextUtils.isEmpty(title) ? "" : title);
		((TextView) findViewById(R.id.tv_detail_title)).setText(TextUtils.isEmpty(brief) ? "" : brief);
		TextView senderView = (TextView) findViewById(R.id.sender);
		// An absent or empty sender hides the whole sender view instead of leaving a blank line.
		if (TextUtils.isEmpty(nickname)) {
			senderView.setVisibility(View.GONE);
		} else {
			senderView.setText(nickname);
		}
		// Callers without a release time (shopping notices) get no time row.
		if (releaseTime > 0) {
			((TextView) findViewById(R.id.tv_release_time)).setText(
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(releaseTime * 1000L)));
		} else {
			findViewById(R.id.ll_release_time).setVisibility(View.GONE);
		}
		((Button) findViewById(R.id.notice_detail_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webView = (WebView) findViewById(R.id.detail_webview);
		// The bar mirrors page progress: at 40 it shows 40 and stays visible, at 100 it is hidden.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		// A plain WebViewClient keeps link clicks inside this view instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		// The bar is hidden here explicitly because no load will ever report progress for an empty
		// body.
		if (TextUtils.isEmpty(htmlContent)) {
			progressBar.setVisibility(View.GONE);
			Toast(getResources().getString(R.string.load_fail));
			return;
		}
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The same inline style as the knowledge page: small text, images no wider than the view.
		int fontSize = CUtil.dip2px(this, 7);
		int lineHeight = CUtil.dip2px(this, 10);
		// The pixel values are concatenated as integers, so if dip2px gives 14 and 20 the rule
		// reads font-size:14px;line-height:20px.
		String cssStyle = "<style> *{font-size:" + fontSize + "px;line-height:" + lineHeight + "px;color:#323232;} "
				+ "p,span{color:#323232;} img{max-width:100%;}</style>";
		// With a null base URL relative image paths in the body have nothing to resolve against;
		// the data is declared UTF-8, matching the settings above.
		webView.loadDataWithBaseURL(null, cssStyle + htmlContent, "text/html", "utf-8", null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through pages opened from links in the notice; only with no history
		// left does the activity handle the key and close.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The WebView is stopped and destroyed before super.onDestroy so it does not outlive the
		// activity.
		webView.stopLoading();
		webView.destroy();
		super.onDestroy();
	}
}

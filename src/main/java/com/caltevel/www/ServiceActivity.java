/*
 * Picks a title and a URL by the "from" extra and loads the URL in a WebView with JavaScript
 * enabled. The back key steps through the page history before it closes the screen.
 */
package com.caltevel.www;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.http.HttpUtil;
import com.caltevel.www.entity.FieldVal;

/**
 * Shows an agreement page. Extra "from": 0 the user service agreement (register screen), 1 the
 * business agreement (becoming a business), 2 a partner's page given by the extras "title" and
 * "url".
 */
public class ServiceActivity extends DrabenoActivity {
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		findViewById(R.id.imgbtn_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleView = (TextView) findViewById(R.id.txt_title);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links opening inside this WebView rather than handing them
		// to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		String title;
		String url;
		// A missing or unknown value falls to the default branch, the user agreement, the same as
		// 0.
		switch (getIntent().getIntExtra("from", 0)) {
		case 1:
			title = "商家服务协议";
			url = HttpUtil.buildServiceUrl("public/business_agreement");
			break;
		case 2:
			title = FieldVal.value(getIntent().getStringExtra("title"));
			url = FieldVal.value(getIntent().getStringExtra("url"));
			break;
		default:
			title = "用户服务协议";
			url = HttpUtil.buildServiceUrl("public/agreement");
			break;
		}
		titleView.setText(title);
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back goes through the pages opened inside the agreement first
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// With no history left, back goes to the default handling, which closes the screen.
		return super.onKeyDown(keyCode, event);
	}
}

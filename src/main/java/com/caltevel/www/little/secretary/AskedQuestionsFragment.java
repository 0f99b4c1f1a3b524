/*
 * One shared FAQ fragment: getInstance reuses or creates the static instance, onCreateView loads
 * the "url" argument into a JavaScript-enabled WebView, and onDestroyView stops loading and clears
 * the instance so the next getInstance builds a fresh one.
 */
package com.caltevel.www.little.secretary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.interfaces.OnBackListener;

/**
 * 常见问题: the FAQ web page whose address the hosting activity puts under "url" in the
 * arguments; links open inside the same view.
 */
public class AskedQuestionsFragment extends Fragment {
	/** The one shared instance handed out by getInstance. */
	public static AskedQuestionsFragment instance = null;

	private OnBackListener backListener;
	private View rootView;
	WebView webView;

	public AskedQuestionsFragment() {
		super();
	}

	/**
	 * Every call replaces the back listener, even on a reused instance, so the latest caller's
	 * listener wins.
	 */
	public static AskedQuestionsFragment getInstance(OnBackListener backListener) {
		if (instance == null) {
			instance = new AskedQuestionsFragment();
		}
		instance.backListener = backListener;
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_asked_questions, null);
		webView = (WebView) rootView.findViewById(R.id.faq_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link in this
				// WebView.
				view.loadUrl(url);
				return true;
			}
		});
		// Without arguments an empty string is loaded; otherwise the "url" argument goes through
		// FieldVal.value first.
		String url = getArguments() == null ? "" : FieldVal.value(getArguments().getString("url"));
		webView.loadUrl(url);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		webView.stopLoading();
		// The shared instance belongs to the activity that is going away.
		instance = null;
		super.onDestroyView();
	}
}

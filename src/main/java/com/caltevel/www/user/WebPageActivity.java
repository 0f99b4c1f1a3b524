package com.caltevel.www.user;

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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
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

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.GroupItemWidget;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.mywallet.MyWalletActivity;
import com.caltevel.www.utils.UrlTransform;
import com.caltevel.www.utils.Util;
import com.caltevel.www.widget.WebChomeClientImpl;
import com.caltevel.www.widget.YMDialog2;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields without private are read and written by WebPageActivity$JsLoadDataInteface and
 * WebPageActivity$ShareInfoLoader in the same package.
 */
public class WebPageActivity extends DrabenoActivity {
	/**
	 * The page to show. It is updated by onPageFinished for http urls and by the popup's decode
	 * step, and it is reloaded by onActivityResult and the popup link.
	 */
	String url;
	WebView webView;
	ProgressBar progressBar;
	TextView titleView;
	Button closeButton;
	private Button backButton;
	final private int defaultCode = 1;
	/**
	 * Form parameters from the intent's MapEntity. An empty map selects a plain GET load;
	 * otherwise the map becomes the POST body.
	 */
	private Map<String, Object> mapData;

	RelativeLayout errorLayout;

	private TextView backText;

	/**
	 * Its tag, either share or empty, decides whether the popup shows the share item.
	 */
	ImageButton shareButton;
	/**
	 * The three share fields are cleared on every page finish and refilled by setShareContent. The
	 * share popup decodes them in place before sending.
	 */
	String shareTitle;
	String shareContent;
	String shareImage;
	/**
	 * Filled in onCreate and used to turn dp offsets into pixels when placing the popup.
	 */
	private DisplayMetrics displayMetrics;

	/**
	 * Reads versionName for the user-agent suffix, and falls back to a fixed string when the
	 * package lookup fails.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		Context ctx = DrabenoApplication.getContext();
		PackageInfo packInfo = null;
		try {
			packInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (packInfo != null) ? packInfo.versionName : "4.5.255";
	}

	/**
	 * Returns its argument unchanged; every share url passes through here before it goes into an
	 * intent.
	 */
	final String normalizeUrl(String url) {
		return url;
	}

	/**
	 * Opens a one-to-one chat that carries content as msgType. Without network it only shows a
	 * network toast and closes the dialog, and a uid of zero or less shows a parameter-error
	 * toast. A cached Friend row for the uid is used when present; otherwise the user is fetched
	 * through UserManager and the chat opens in the callback, provided the activity is not
	 * finishing.
	 */
	final void shareToFriend(long shareToUid, final String content, final int msgType, final boolean goBuy) {
		if (NetUtil.isNetworkAvailable() == true) {
			if (shareToUid > 0) {
				List<Friend> friend = null;
				DrabenoDBHelper<Friend> helper = null;
				try {
					// The helper is closed in finally even if the query throws. A failed query
					// leaves friend null, which leads to the remote lookup.
					helper = new DrabenoDBHelper<Friend>(Friend.class);
					friend = helper.query("fid=" + shareToUid, 0, "");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (helper != null)
							helper.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (friend != null && friend.size() > 0) {

					if (this != null && !isFinishing()) {
						Friend myfriend = friend.get(0);
						Intent intent = new Intent(WebPageActivity.this,
								ChatActivity.class);
						// 单聊里传入的参数是要聊天人的uid，这里就模拟聊天对象的uid
						intent.putExtra("identify",
								String.valueOf(myfriend.fid));
						// The display name is the first non-empty of notes, nickname and username.
						// For example, empty notes with nickname nick gives nick.
						intent.putExtra(
								"username",
								FieldVal.value(myfriend.notes).equals("") ? (FieldVal.value(
										myfriend.nickname).equals("") ? FieldVal
										.value(myfriend.username)
										: FieldVal
												.value(myfriend.nickname))
										: myfriend.notes);
						intent.putExtra("head",
								FieldVal.value(myfriend.head));
						intent.putExtra("isfriend", myfriend.isfriend);
						intent.putExtra("isbusiness", myfriend.isbusiness);

						// Beyond the identity extras, the chat receives the message text, its
						// type, the goBuy flag and shareShop true.
						intent.putExtra("isSend", true);
						intent.putExtra("messageContent", content);
						intent.putExtra("msgType", msgType);
						intent.putExtra("goBuy", goBuy);
						intent.putExtra("shareShop", true);
						intent.putExtra("type", TIMConversationType.C2C);
						startActivity(intent);
					}

					// The query result list is emptied once the intent has been built from its
					// first row.
					friend.clear();
				} else {
					// 单聊
					UserManager.getInstance().getUserInfo(shareToUid,
							new DrabenoManager_I.OnAsynGetOneListener() {
								@Override
								public void OnGetOneDone(
										DrabenoEntity_I entity) {
									if (WebPageActivity.this != null
											&& !WebPageActivity.this
													.isFinishing()) {
										Friend myfriend = (Friend) entity;

										Intent intent = new Intent(
												WebPageActivity.this,
												ChatActivity.class);
										// 单聊里传入的参数是要聊天人的uid，这里就模拟聊天对象的uid
										intent.putExtra(
												"identify",
												String.valueOf(myfriend.fid));
										intent.putExtra(
												"username",
												FieldVal.value(myfriend.notes).equals("") ? (FieldVal.value(
														myfriend.nickname)
														.equals("") ? FieldVal
														.value(myfriend.username)
														: FieldVal
																.value(myfriend.nickname))
														: myfriend.notes);
										intent.putExtra("head", FieldVal.value(myfriend.head));
										intent.putExtra("isfriend",	myfriend.isfriend);
										intent.putExtra("isbusiness",myfriend.isbusiness);

										intent.putExtra("isSend", true);
										intent.putExtra("messageContent", content);
										intent.putExtra("msgType", msgType);
										intent.putExtra("goBuy", goBuy);
										intent.putExtra("shareShop", true);
										intent.putExtra("type", TIMConversationType.C2C);
										startActivity(intent);
									}
								}

								@Override
								public void OnAsynRequestFail(String arg0,
										String arg1) {
									if (WebPageActivity.this != null
											&& !WebPageActivity.this
													.isFinishing()) {
										Toast.makeText(
												WebPageActivity.this,
												getText(R.string.tip_err_params),
												Toast.LENGTH_SHORT).show();
									}
								}
							});
				}

			} else {
				Toast.makeText(WebPageActivity.this,
						getText(R.string.tip_err_params),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// The toast and dialog close are posted to the UI thread because this method is also
			// called from the goods-detail callback in the bridge.
			if (this != null && !this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								WebPageActivity.this,
								getResources()
										.getString(
												R.string.common_network_tips),
								Toast.LENGTH_SHORT).show();
						DrabenoAlertDialog.closeDialog();
					}
				});
			}
		}
	}

	/**
	 * Inflates the share popup under anchorView. The share item is visible only when isGoblin is
	 * true, and the other item reloads url. Because the popup is focusable and outside-touchable
	 * with a transparent background drawable, a touch outside it dismisses it.
	 */
	private void showSharePopup(View anchorView, boolean isGoblin) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.share_popup, null);

		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// refresh the size of popupwindow
		popupWindow.update();

		final GroupItemWidget shareItem = (GroupItemWidget) view
				.findViewById(R.id.share_fragment_share_item);
		if (isGoblin == true) {
			shareItem.setVisibility(View.VISIBLE);
		} else {
			shareItem.setVisibility(View.GONE);
		}
		shareItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				// Decoding writes back into the activity fields, including url. The popup link and
				// onActivityResult later load that decoded url.
				Intent intent2 = new Intent(WebPageActivity.this,
						ShareSlidePopupActivity.class);
				try {
					shareTitle = URLDecoder.decode(shareTitle, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					url = URLDecoder.decode(url, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					shareImage = URLDecoder.decode(shareImage, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					shareContent = URLDecoder.decode(shareContent, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty title is sent as an empty string here, while an empty content gets the
				// share marker that setShareContent checks for.
				intent2.putExtra("title",
						TextUtils.isEmpty(shareTitle) ? "" : shareTitle);
				intent2.putExtra("app_download_url",
						normalizeUrl(url));
				intent2.putExtra("litpic",
						TextUtils.isEmpty(shareImage) ? "" : shareImage);
				intent2.putExtra("content",
						TextUtils.isEmpty(shareContent) ? "【分享】"
								: shareContent);

				// 以下代码是为了首页榜单商品和店铺 分享出类型定义
				intent2.putExtra(
						"custom_type",
						normalizeUrl(url).contains(
								"/goods_id/") ? 101 : 105);
				intent2.putExtra("hyh_share_tab", getIntent().getBooleanExtra("hyh_share_tab", true));
				startActivity(intent2);
				overridePendingTransition(R.anim.activity_open_2,
						R.anim.activity_open);
			}
		});
		
		// Reloads the current url and swaps the error layout for the web view, which gives the
		// user a retry from the popup.
		final View DidLink=view.findViewById(R.id.share_fragment_did_link);
		DidLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				webView.loadUrl(url);
				errorLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				
			}
		});

		// The offsets are 160 dp to the left and 9 dp down; at density 3 they come to -480 and 27
		// pixels.
		popupWindow.showAsDropDown(anchorView, -(int) (160*displayMetrics.density),
				(int) (9*displayMetrics.density));

	}
	
	/**
	 * Set when a custom link is acted on, so later checks in either routing callback skip it.
	 * shouldOverrideUrlLoading clears it before consuming a link, and onPageFinished clears it
	 * after every load.
	 */
	boolean urlHandled=false;

	/**
	 * Only one login prompt is kept: each new prompt dismisses the previous one first.
	 */
	YMDialog2 loginDialog = null;
	
	/**
	 * With goBuy true, copies every Boolean, Integer, Long, Float, Double or String entry of map
	 * into the launch intent, returns it as RESULT_OK and finishes. Entries of other types, or
	 * null values, are dropped. With goBuy false, it first fetches the friend for map fid and then
	 * returns the same extras plus the name, head, isbusiness and a derived isfriend.
	 */
	private void handleGoodsShare(final Map<String, Object> map,boolean goBuy){
		if (goBuy == true) {

			final Intent intent = getIntent();

			List<String> keys = new ArrayList<String>(map.keySet());
			for (String key : keys) {
				if (map.get(key) instanceof Boolean) {
					intent.putExtra(key, Boolean.valueOf(map.get(key)
							.toString()).booleanValue());
				} else if (map.get(key) instanceof Integer) {
					intent.putExtra(key, Integer.valueOf(map.get(key)
							.toString()).intValue());
				} else if (map.get(key) instanceof Long) {
					intent.putExtra(key, Long.valueOf(map.get(key)
							.toString()).longValue());
				} else if (map.get(key) instanceof Float) {
					intent.putExtra(key, Float.valueOf(map.get(key)
							.toString()).floatValue());
				} else if (map.get(key) instanceof Double) {
					intent.putExtra(key, Double.valueOf(map.get(key)
							.toString()).doubleValue());
				} else if (map.get(key) instanceof String) {
					intent.putExtra(key, map.get(key).toString());
				}
			}

			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DrabenoAlertDialog.loadDialog(WebPageActivity.this);
				}
			});

			// The map must contain fid, whose text is parsed as a Long. The loading dialog was
			// posted just before this call and is closed by either callback.
			ChatManager.getInstance().getFriendInfo(
					Long.valueOf(map.get("fid").toString()),
					new DrabenoManager_I.OnAsynGetOneListener() {
						@Override
						public void OnGetOneDone(final DrabenoEntity_I entity) {
							final Friend myfriend = (Friend) entity;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DrabenoAlertDialog.closeDialog();
								}
							});

							final Intent intent = getIntent();

							List<String> keys = new ArrayList<String>(
									map.keySet());
							for (String key : keys) {
								if (map.get(key) instanceof Boolean) {
									intent.putExtra(
											key,
											Boolean.valueOf(map
													.get(key).toString()).booleanValue());
								} else if (map.get(key) instanceof Integer) {
									intent.putExtra(
											key,
											Integer.valueOf(map
													.get(key).toString()).intValue());
								} else if (map.get(key) instanceof Long) {
									intent.putExtra(
											key,
											Long.valueOf(map.get(key).toString()).longValue());
								} else if (map.get(key) instanceof Float) {
									intent.putExtra(
											key,
											Float.valueOf(map.get(key)
													.toString()).floatValue());
								} else if (map.get(key) instanceof Double) {
									intent.putExtra(
											key,
											Double.valueOf(map.get(key)
													.toString()).doubleValue());
								} else if (map.get(key) instanceof String) {
									intent.putExtra(
											key,
											map.get(key).toString());
								}
							}

							intent.putExtra(
									"username",
									FieldVal.value(myfriend.notes).equals("") ? (FieldVal.value(
											myfriend.nickname).equals("") ? FieldVal
											.value(myfriend.username)
											: FieldVal
													.value(myfriend.nickname))
											: myfriend.notes);
							intent.putExtra("head", myfriend.head);
							// isfriend becomes 3 when groupId is below 3; otherwise it is 1 if
							// isfriend is positive and 2 if not. For example, groupId 5 with
							// isfriend 0 gives 2.
							intent.putExtra("isfriend",
									myfriend.groupId < 3 ? 3 : (myfriend.isfriend > 0) ? 1 : 2);
							intent.putExtra("isbusiness",
									myfriend.isbusiness);

							setResult(Activity.RESULT_OK, intent);
							finish();
						}

						@Override
						public void OnAsynRequestFail(String arg0,
								String arg1) {

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											WebPageActivity.this,
											getText(R.string.tip_err_params),
											Toast.LENGTH_LONG).show();

									DrabenoAlertDialog.closeDialog();
								}
							});

						}
					});
		}
	}

	/**
	 * The first request url seen during a load that contains timthumb.php? or the fixed image
	 * path. setShareContent uses it as the share image fallback, and it is reset when each page
	 * starts.
	 */
	String firstImageUrl = null;

	/**
	 * With an empty url, nothing is loaded: a toast appears and the error layout replaces the
	 * view. Otherwise settings and both clients are attached before the load at the end, so the
	 * first page already passes through them. Util.loadUserSession runs on both paths.
	 */
	@SuppressLint("InlinedApi")
	private void initWebView() {

		if (!TextUtils.isEmpty(url)) {

			WebSettings webSettings = webView.getSettings();
			webSettings.setPluginState(WebSettings.PluginState.ON);
			// 支持JavaScript
			webSettings.setJavaScriptEnabled(true);
			// 是否可以访问本地文件，默认为ture
			webSettings.setAllowFileAccess(true);
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);

			// File access stays on, but file URLs may not read other files or other origins.
			webSettings.setAllowFileAccessFromFileURLs(false);

			// 设置自动加载图片
			webSettings.setLoadsImagesAutomatically(true);

			webSettings.setAllowContentAccess(true);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setDatabaseEnabled(true);

			webSettings.setLoadWithOverviewMode(false);
			webSettings.setSaveFormData(true);
			webSettings.setUseWideViewPort(true);

			// No cache, so every load fetches fresh content from the network.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// getVersionName supplies the final segment of the user agent.
			webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3.6; zh-cn; GT-S5660 Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1 hanyihanwebbrowser/"
					+ getVersionName());

			// The value is a percentage, so the page starts at 2 percent, with wide-viewport
			// layout enabled above.
			webView.setInitialScale(2);

			webView.setSaveEnabled(true);

			// The script injected in onPageFinished calls window.jsLoadDataObj, so the registered
			// resource name has to match it for setShareContent to be reached.
			webView.addJavascriptInterface(new WebPageActivity$JsLoadDataInteface(
					WebPageActivity.this), getResources().getString(
					R.string.JS_interface_name));

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String newUrl) {
					super.onPageFinished(view, newUrl);

					// Only plain http page urls replace url. After an https page finishes, url
					// keeps the last http value.
					if (TextUtils.isEmpty(newUrl)) {
						newUrl = "";
					}
					if (newUrl.startsWith("http://")) {
						url = newUrl;
					}
					
					// Re-enabled here after navigation disabled it. The close button shows only
					// while there is web history to go back through.
					shareButton.setEnabled(true);
					if (webView.canGoBack() == true) {
						closeButton.setVisibility(View.VISIBLE);
					} else {
						closeButton.setVisibility(View.GONE);
					}

					// Cleared before the script runs, so share values from the previous page
					// cannot carry over into this one.
					shareTitle = null;
					shareContent = null;
					shareImage = null;
					
					// Passes the title text, the Description or description meta content, and the
					// share_img_url meta content; each is an empty string when the element is
					// absent.
					view.loadUrl("javascript:window.jsLoadDataObj.setShareContent(document.getElementsByTagName('title')[0]?document.getElementsByTagName('title')[0].innerText:'',document.getElementsByName('Description')[0]?document.getElementsByName('Description')[0].content:document.getElementsByName('description')[0]?document.getElementsByName('description')[0].content:'',document.getElementsByName('share_img_url')[0]?document.getElementsByName('share_img_url')[0].content:'')");
					
					// Reset so that the next custom link on this page is acted on.
					urlHandled = false;

				}

				@Override
				public void onPageStarted(WebView view, String newUrl, Bitmap favicon) {

					super.onPageStarted(view, newUrl, favicon);

					// The loading dialog is shown only for http or https starts. firstImageUrl is
					// reset so capture begins anew for the new page.
					if (newUrl.startsWith("http")) {
						DrabenoAlertDialog.loadDialog(WebPageActivity.this);
					}

					firstImageUrl = null;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);

					// Any load error closes the dialog and hides the web view behind the error
					// layout; its back text and the popup link offer a way out.
					DrabenoAlertDialog.closeDialog();

					errorLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler sslerrorhandler, SslError sslerror) {
					// The default handler cancels the load; the error layout is then shown just as
					// for other errors.
					super.onReceivedSslError(view, sslerrorhandler, sslerror);

					DrabenoAlertDialog.closeDialog();

					errorLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						final String strUrl) {

					// Disabled during navigation; onPageFinished enables it again.
					shareButton.setEnabled(false);

					// Keeps the first matching url; later matches do not replace it.
					if (TextUtils.isEmpty(firstImageUrl)
							&& (strUrl.contains("timthumb.php?") || strUrl
									.contains("/image/yiyuanfengbao.jpg"))) {
						firstImageUrl = strUrl;
					}

					// A custom-scheme navigation stops the current load before it is routed.
					if (strUrl.startsWith("HYHAPP://")
							|| strUrl.startsWith("hyhapp://")) {
						try {
							webView.stopLoading();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Each branch tests urlHandled first and then sets it, so only one action runs
					// per link. Every prefix is matched in upper and lower case.
					if (!urlHandled&&(strUrl
							.startsWith("HYHAPP://shop_goods_detail?")||strUrl
							.startsWith("hyhapp://shop_goods_detail?"))) {
						
						urlHandled=true;

						String query = strUrl
								.substring("HYHAPP://shop_goods_detail?"
										.length());

						if (query.length() <= 0) {
							query = strUrl
									.substring("hyhapp://shop_goods_detail?"
											.length());
						}

						Map<String, Object> map = UrlTransform
								.parseQueryString(query);
						// Needs uid and good_id. A missing hyhid is filled with 0, and the whole
						// map goes back to the caller as a RESULT_OK intent.
						if (map.containsKey("uid")
								&& map.containsKey("good_id")) {

							if (!map.containsKey("hyhid")) {
								map.put("hyhid", Long.valueOf(0));
							}

							handleGoodsShare(map, true);

						}

					} else if (!urlHandled&& (strUrl.startsWith("HYHAPP://speak?")||strUrl
							.startsWith("hyhapp://speak?"))) {
						urlHandled=true;
						
						String query = strUrl
								.substring("HYHAPP://speak?".length());
						Map<String, Object> map = UrlTransform
								.parseQueryString(query);
						if (query.length() <= 0) {
							query = strUrl
									.substring("hyhapp://speak?"
											.length());
						}

						// A uid opens a chat with that user; without one, a parameter-error toast
						// appears.
						if (map.containsKey("uid")) {
							openChatWithUser(map.get("uid").toString());
						} else {
							Toast.makeText(WebPageActivity.this,
									getText(R.string.tip_err_params),
									Toast.LENGTH_SHORT).show();
						}

					} else if (!urlHandled&& (strUrl.startsWith("HYHAPP://goods_adds?")||strUrl
							.startsWith("hyhapp://goods_adds?"))) {
						urlHandled=true;
						
						String query = strUrl
								.substring("HYHAPP://goods_adds?".length());
						Map<String, Object> map = UrlTransform
								.parseQueryString(query);
						if (query.length() <= 0) {
							query = strUrl
									.substring("hyhapp://goods_adds?"
											.length());
						}

						// store_id and uid are parsed with Integer.parseInt, so non-numeric text
						// throws NumberFormatException.
						if (map.containsKey("uid")&&map.containsKey("store_id")) {
							
							WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
									WebPageActivity.this);
							jsInterface.addGoods(Integer.parseInt(map.get("store_id").toString()), Integer.parseInt(map.get("uid").toString()));
							
						}

					} else if (!urlHandled&& (strUrl.startsWith("HYHAPP://goods_edit?")||strUrl
							.startsWith("hyhapp://goods_edit?"))) {
						urlHandled=true;
						
						String query = strUrl
								.substring("HYHAPP://goods_edit?".length());
						Map<String, Object> map = UrlTransform
								.parseQueryString(query);
						if (query.length() <= 0) {
							query = strUrl
									.substring("hyhapp://goods_edit?"
											.length());
						}

						// A goods_id opens the goods editor with request code 18.
						if (map.containsKey("goods_id")) {
							
							WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
									WebPageActivity.this);
							jsInterface.editGoods(Integer.parseInt(map.get("goods_id").toString()));
							
						}

					} else if (!urlHandled&& (strUrl.startsWith("HYHAPP://store_edit?")||strUrl
							.startsWith("hyhapp://store_edit?"))) {
						urlHandled=true;
						
						String query = strUrl
								.substring("HYHAPP://store_edit?".length());
						Map<String, Object> map = UrlTransform
								.parseQueryString(query);
						if (query.length() <= 0) {
							query = strUrl
									.substring("hyhapp://store_edit?"
											.length());
						}

						// An id opens the shop editor with request code 19.
						if (map.containsKey("id")) {
							
							WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
									WebPageActivity.this);
							jsInterface.editShop(Integer.parseInt(map.get("id").toString()));
							
						}

					} else if (!urlHandled&& (strUrl.startsWith("HYHAPP://goods_detail?")||strUrl
							.startsWith("hyhapp://goods_detail?"))) {
						urlHandled=true;
						
						String query = strUrl
								.substring("HYHAPP://goods_detail?".length());
						Map<String, Object> map = UrlTransform
								.parseQueryString(query);
						if (query.length() <= 0) {
							query = strUrl
									.substring("hyhapp://goods_detail?"
											.length());
						}

						// Needs uid and goods_id as ints; the fetched detail is sent to uid as a
						// chat message.
						if (map.containsKey("uid")&&map.containsKey("goods_id")) {
							
							WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
									WebPageActivity.this);
							jsInterface.loadGoodsDetail(Integer.parseInt(map.get("uid").toString()),
									Integer.parseInt(map.get("goods_id").toString()));
							
						}

					} else if (!urlHandled&& (strUrl
							.startsWith("HYHAPP://hyhwindow") ||strUrl
							.startsWith("hyhapp://hyhwindow"))) {
						// A prefix match only, so any text after hyhwindow is ignored.
						urlHandled=true;
						
						WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
								WebPageActivity.this);
						jsInterface.openSearch();

					}
					
					else if (!urlHandled&& (strUrl
							.startsWith("HYHAPP://closewindow") ||strUrl
							.startsWith("hyhapp://closewindow"))) {
						urlHandled=true;
						
						WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
								WebPageActivity.this);
						jsInterface.closeWindow();

					}
					
					
					else if (!urlHandled&& (strUrl.startsWith("HYHAPP://contentshare?")||strUrl
							.startsWith("hyhapp://contentshare?"))) {
						urlHandled=true;
						
						String query = strUrl
								.substring("HYHAPP://contentshare?".length());
						Map<String, Object> map = UrlTransform
								.parseQueryString(query);
						if (query.length() <= 0) {
							query = strUrl
									.substring("hyhapp://contentshare?"
											.length());
						}

						// All four keys must be present, and price is optional and passed as
						// parsed. A null title or url gets a default value.
						if (map.containsKey("title")&&map.containsKey("image_url")&&map.containsKey("url")&&map.containsKey("intro")) {
							
							WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
									WebPageActivity.this);
							jsInterface.shareContent(map.get("title")==null?"店铺商品分享":map.get("title").toString(),
									map.get("image_url")==null?"":map.get("image_url").toString(),
											map.get("url")==null?"":map.get("url").toString(),
													map.get("intro").toString()==null?"【分享】":map.get("intro").toString(),
													map.get("price"));
							
						}

					} else if (!urlHandled&& (strUrl.startsWith("HYHAPP://tel?phone=")||strUrl
							.startsWith("hyhapp://tel?phone="))) {
						urlHandled=true;
						
						// The number is everything after the first phone=, URL-decoded, with
						// hyphens and spaces removed. For example, 010-1234%205678 gives
						// 01012345678.
						String phone = null;
						try {
							phone = strUrl.substring(strUrl
									.indexOf("phone=")
									+ "phone=".length());
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							phone = URLDecoder.decode(phone, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (phone == null) {
							phone = "";
						} else {
							phone = phone.replaceAll("-", "").replaceAll(
									" ", "");
						}

						/** 向拨号程序传递一个指定的URI：参数tel/电话号码 */
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + phone));
						/**
						 * FLAG_ACTIVITY_NEW_TASK:如果设置，这个Activity将会使它启动在自己独立的任务当中，
						 * 所以他是不可能在依赖于启动它的Activity的任务 工作。 */
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if (!urlHandled&& strUrl.startsWith("sms:")) {
						urlHandled=true;
						
						// The number runs from after sms: to the first ? or to the end, and the
						// body is everything after body=, decoded. For example,
						// sms:12345?body=hi%20there gives 12345 and hi there.
						String phone = strUrl.substring(strUrl.indexOf("sms:")
								+ "sms:".length(), strUrl.indexOf("?") < 0 ? strUrl.length() : strUrl.indexOf("?"));

						String smsbody = strUrl.indexOf("body=") < 0 ? "" : strUrl.substring(strUrl
								.indexOf("body=") + "body=".length());
						try {
							smsbody = URLDecoder.decode(smsbody, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						Uri smsUri = Uri.parse("smsto:" + phone);
						Intent intent = new Intent(Intent.ACTION_SENDTO,
								smsUri);
						intent.putExtra("sms_body", TextUtils
								.isEmpty(smsbody) ? "" : smsbody);
						// Request code 20 reloads the page when the SMS screen returns, whatever
						// its result.
						startActivityForResult(intent, 20);
					} else if (!urlHandled&& (strUrl.startsWith("HYHAPP://takeit") ||strUrl
							.startsWith("hyhapp://takeit"))) {
						
						urlHandled=true;
						
						// Closes the loading dialog and opens the wallet; request code 0x1234
						// reloads url on return, whatever the result.
						DrabenoAlertDialog.closeDialog();
						Intent intent = new Intent(WebPageActivity.this,
								MyWalletActivity.class);
						startActivityForResult(intent, 0x1234);
					}
					
					
					else if (!urlHandled&& (strUrl.startsWith("HYHAPP://hyhshopping") ||strUrl
							.startsWith("hyhapp://hyhshopping"))) {
						
						urlHandled=true;
						
						WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
								WebPageActivity.this);
						jsInterface.openShopping();
					}
					
					
					else {
						if(!urlHandled){
						// A navigation to the service login page built by HttpUtil.buildServiceUrl
						// is stopped and replaced by a prompt. Confirming the prompt finishes this
						// screen and calls exitApp.
						if (strUrl.contains(HttpUtil
								.buildServiceUrl("home/index/login"))) {
							urlHandled=true;
							
							try {
								webView.stopLoading();
							} catch (Exception e) {
								e.printStackTrace();
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (loginDialog != null) {
										loginDialog.dismiss();
									}

									loginDialog=new YMDialog2(WebPageActivity.this)
								     .setTitle("提示")
								     .setMessage("很久没有登录了，重新登录")
								     .setConfirmText("确定")
								     .setOnConfirmListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												loginDialog.dismiss();
												finish();
												exitApp();
											}
										});
								}
							});
						}
						}
					}

					// Custom and sms links are always consumed here, and urlHandled is cleared so
					// the next link is routed. All other urls fall to the default handling and
					// load in the view.
					if (strUrl.startsWith("HYHAPP://") || strUrl.startsWith("hyhapp://")
							|| strUrl.startsWith("sms:")) {
						urlHandled = false;
						return true;
					}

					return super.shouldOverrideUrlLoading(view, strUrl);
				}

				// Sees every resource request, subresources included, so it repeats the
				// first-image capture and routes the same links for non-http urls. It runs on a
				// non-UI thread, which is why the toast in the speak branch and the login prompt
				// are posted with runOnUiThread.
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view,
						final String strUrl) {

					if (TextUtils.isEmpty(firstImageUrl)
							&& (strUrl.contains("timthumb.php?") || strUrl
									.contains("/image/yiyuanfengbao.jpg"))) {
						firstImageUrl = strUrl;
					}

					// Any url not starting with http, HTTP or Http stops the load and is routed.
					// urlHandled stays set afterwards, because only shouldOverrideUrlLoading and
					// onPageFinished clear it.
					if (!strUrl.startsWith("http") && !strUrl.startsWith("HTTP")
							&& !strUrl.startsWith("Http")) {
						try {
							webView.stopLoading();
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (!urlHandled&&(strUrl
								.startsWith("HYHAPP://shop_goods_detail?")||strUrl
								.startsWith("hyhapp://shop_goods_detail?"))) {
							urlHandled=true;
							
							String query = strUrl
									.substring("HYHAPP://shop_goods_detail?"
											.length());

							if (query.length() <= 0) {
								query = strUrl
										.substring("hyhapp://shop_goods_detail?"
												.length());
							}

							Map<String, Object> map = UrlTransform
									.parseQueryString(query);
							if (map.containsKey("uid")
									&& map.containsKey("good_id")) {

								if (!map.containsKey("hyhid")) {
									map.put("hyhid", Long.valueOf(0));
								}

								handleGoodsShare(map, true);

							}

						} else if (!urlHandled&& (strUrl.startsWith("HYHAPP://speak?")||strUrl
								.startsWith("hyhapp://speak?"))) {
							urlHandled=true;
							
							String query = strUrl
									.substring("HYHAPP://speak?".length());
							Map<String, Object> map = UrlTransform
									.parseQueryString(query);
							if (query.length() <= 0) {
								query = strUrl
										.substring("hyhapp://speak?"
												.length());
							}

							if (map.containsKey("uid")) {
								openChatWithUser(map.get("uid").toString());
							} else {
								// Posted because this callback is not on the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(WebPageActivity.this,
												getText(R.string.tip_err_params),
												Toast.LENGTH_SHORT).show();
									}
								});
							}

						} else if (!urlHandled&& (strUrl.startsWith("HYHAPP://goods_adds?")||strUrl
								.startsWith("hyhapp://goods_adds?"))) {
							urlHandled=true;
							
							String query = strUrl
									.substring("HYHAPP://goods_adds?".length());
							Map<String, Object> map = UrlTransform
									.parseQueryString(query);
							if (query.length() <= 0) {
								query = strUrl
										.substring("hyhapp://goods_adds?"
												.length());
							}

							if (map.containsKey("uid")&&map.containsKey("store_id")) {
								
								WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
										WebPageActivity.this);
								jsInterface.addGoods(Integer.parseInt(map.get("store_id").toString()), Integer.parseInt(map.get("uid").toString()));
								
							}

						} else if (!urlHandled&& (strUrl.startsWith("HYHAPP://goods_edit?")||strUrl
								.startsWith("hyhapp://goods_edit?"))) {
							urlHandled=true;
							
							String query = strUrl
									.substring("HYHAPP://goods_edit?".length());
							Map<String, Object> map = UrlTransform
									.parseQueryString(query);
							if (query.length() <= 0) {
								query = strUrl
										.substring("hyhapp://goods_edit?"
												.length());
							}

							if (map.containsKey("goods_id")) {
								
								WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
										WebPageActivity.this);
								jsInterface.editGoods(Integer.parseInt(map.get("goods_id").toString()));
								
							}

						} else if (!urlHandled&& (strUrl.startsWith("HYHAPP://store_edit?")||strUrl
								.startsWith("hyhapp://store_edit?"))) {
							urlHandled=true;
							
							String query = strUrl
									.substring("HYHAPP://store_edit?".length());
							Map<String, Object> map = UrlTransform
									.parseQueryString(query);
							if (query.length() <= 0) {
								query = strUrl
										.substring("hyhapp://store_edit?"
												.length());
							}

							if (map.containsKey("id")) {
								
								WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
										WebPageActivity.this);
								jsInterface.editShop(Integer.parseInt(map.get("id").toString()));
								
							}

						}

						else if (!urlHandled&& (strUrl.startsWith("HYHAPP://goods_detail?")||strUrl
								.startsWith("hyhapp://goods_detail?"))) {
							urlHandled=true;
							
							String query = strUrl
									.substring("HYHAPP://goods_detail?".length());
							Map<String, Object> map = UrlTransform
									.parseQueryString(query);
							if (query.length() <= 0) {
								query = strUrl
										.substring("hyhapp://goods_detail?"
												.length());
							}

							if (map.containsKey("uid")&&map.containsKey("goods_id")) {
								
								WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
										WebPageActivity.this);
								jsInterface.loadGoodsDetail(Integer.parseInt(map.get("uid").toString()),
										Integer.parseInt(map.get("goods_id").toString()));
								
							}

						} else if (!urlHandled&& (strUrl
								.startsWith("HYHAPP://hyhwindow") ||strUrl
								.startsWith("hyhapp://hyhwindow"))) {
							urlHandled=true;
							
							WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
									WebPageActivity.this);
							jsInterface.openSearch();

						}

						else if (!urlHandled&& (strUrl
								.startsWith("HYHAPP://closewindow") ||strUrl
								.startsWith("hyhapp://closewindow"))) {
							urlHandled=true;
							
							WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
									WebPageActivity.this);
							jsInterface.closeWindow();

						}
						
						else if (!urlHandled&& (strUrl.startsWith("HYHAPP://contentshare?")||strUrl
								.startsWith("hyhapp://contentshare?"))) {
							urlHandled=true;
							
							String query = strUrl
									.substring("HYHAPP://contentshare?".length());
							Map<String, Object> map = UrlTransform
									.parseQueryString(query);
							if (query.length() <= 0) {
								query = strUrl
										.substring("hyhapp://contentshare?"
												.length());
							}

							if (map.containsKey("title")&&map.containsKey("image_url")&&map.containsKey("url")&&map.containsKey("intro")) {
								
								WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
										WebPageActivity.this);
								jsInterface.shareContent(map.get("title")==null?"店铺商品分享":map.get("title").toString(),
										map.get("image_url")==null?"":map.get("image_url").toString(),
												map.get("url")==null?"":map.get("url").toString(),
														map.get("intro").toString()==null?"【分享】":map.get("intro").toString(),
														map.get("price"));
								
							}

						}
						
						else if (!urlHandled&& (strUrl.startsWith("HYHAPP://tel?phone=")||strUrl
								.startsWith("hyhapp://tel?phone="))) {
							urlHandled=true;
							
							String phone = null;
							try {
								phone = strUrl.substring(strUrl
										.indexOf("phone=")
										+ "phone=".length());
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								phone = URLDecoder.decode(phone, "utf-8");
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (phone == null) {
								phone = "";
							} else {
								phone = phone.replaceAll("-", "").replaceAll(
										" ", "");
							}

							/** 向拨号程序传递一个指定的URI：参数tel/电话号码 */
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:" + phone));
							/**
							 * FLAG_ACTIVITY_NEW_TASK:如果设置，这个Activity将会使它启动在自己独立的任务当中，
							 * 所以他是不可能在依赖于启动它的Activity的任务 工作。 */
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else if (!urlHandled&& strUrl.startsWith("sms:")) {
							urlHandled=true;
							
							String phone = strUrl.substring(strUrl.indexOf("sms:")
									+ "sms:".length(), strUrl.indexOf("?") < 0 ? strUrl.length() : strUrl.indexOf("?"));

							String smsbody = strUrl.indexOf("body=") < 0 ? "" : strUrl.substring(strUrl
									.indexOf("body=") + "body=".length());
							try {
								smsbody = URLDecoder.decode(smsbody, "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							Uri smsUri = Uri.parse("smsto:" + phone);
							Intent intent = new Intent(Intent.ACTION_SENDTO,
									smsUri);
							intent.putExtra("sms_body", TextUtils
									.isEmpty(smsbody) ? "" : smsbody);
							startActivityForResult(intent, 20);
						} else if (!urlHandled&& (strUrl.startsWith("HYHAPP://takeit") ||strUrl
								.startsWith("hyhapp://takeit"))) {
							
							urlHandled=true;
							
							DrabenoAlertDialog.closeDialog();
							Intent intent = new Intent(WebPageActivity.this,
									MyWalletActivity.class);
							startActivityForResult(intent, 0x1234);
						}
						
						
						else if (!urlHandled&& (strUrl.startsWith("HYHAPP://hyhshopping") ||strUrl
								.startsWith("hyhapp://hyhshopping"))) {
							
							urlHandled=true;
							
							WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
									WebPageActivity.this);
							jsInterface.openShopping();
						}

					} else {

						// For http requests only the login-page check runs, and it is guarded by
						// urlHandled like the others.
						if (!urlHandled&& strUrl.contains(HttpUtil
								.buildServiceUrl("home/index/login"))) {
							urlHandled=true;
							
							try {
								webView.stopLoading();
							} catch (Exception e) {
								e.printStackTrace();
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (loginDialog != null) {
										loginDialog.dismiss();
									}

									loginDialog=new YMDialog2(WebPageActivity.this)
								     .setTitle("提示")
								     .setMessage("很久没有登录了，重新登录")
								     .setConfirmText("确定")
								     .setOnConfirmListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												loginDialog.dismiss();
												finish();
												exitApp();
											}
										});
								}
							});
						}
					}

					// Always returns the default response, so the WebView still performs the
					// request itself.
					return super.shouldInterceptRequest(view, strUrl);
				}
			});

			webView.setWebChromeClient(new WebChomeClientImpl() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {

					super.onProgressChanged(view, newProgress);

					// Progress goes to handler as message 1 with the percentage in arg1.
					handler.obtainMessage(1, newProgress, newProgress)
							.sendToTarget();
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {

					super.onReceivedTitle(view, title);

					// 避免 超过长度部分遮住右侧的控制按钮
					if (title != null && title.length() > 8) {
						// For example, a 12-character title shows its first 8 characters followed
						// by ...; a null title keeps the previous text.
						titleView.setText(title.substring(0, 8) + "...");
					} else if (title != null) {
						titleView.setText(title);
					}
				}
			});
			if (!url.startsWith("http")&&!url.startsWith("HYHAPP://")&&!url.startsWith("hyhapp://")) {
				url = "http://" + url;
			}
			
			// An empty map loads by GET and shows the web view. Otherwise the map is posted as a
			// form body only when oauth_token and uid are both non-null; if either is missing, the
			// relogin prompt appears instead of loading.
			if (mapData.size()==0) {
				webView.loadUrl(url);

				errorLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			} else {
				if (mapData.get("oauth_token") != null&& mapData.get("uid") != null) {
					webView.postUrl(url,UrlTransform.toQueryString(mapData, false).getBytes());
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (loginDialog != null) {
								loginDialog.dismiss();
							}

							loginDialog=new YMDialog2(WebPageActivity.this)
						     .setTitle("提示")
						     .setMessage("很久没有登录了，重新登录")
						     .setConfirmText("确定")
						     .setOnConfirmListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										loginDialog.dismiss();
										finish();
										exitApp();
									}
								});
						}
					});
				}
			}

		} else {
			Toast.makeText(WebPageActivity.this,
					getText(R.string.tip_url_empty), Toast.LENGTH_SHORT).show();

			progressBar.setVisibility(View.GONE);

			DrabenoAlertDialog.closeDialog();

			errorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		}
		
		Util.loadUserSession(WebPageActivity.this);
	}
	/**
	 * Created with the activity, and takes messages from onProgressChanged. At 100 the bar hides;
	 * below that it shows the value, so 45 sets the bar to 45.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				// 页面加载进度
				int curProcess = msg.arg1;
				if (curProcess == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(curProcess);
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});
	
	/**
	 * Opens a one-to-one chat with uid without any message to send. It tries the local Friend
	 * cache first and falls back to a remote lookup through UserManager when no row is found.
	 */
	final void openChatWithUser(String uid){
		// A null or empty uid only shows the parameter-error toast.
		if (uid == null || uid.equals("") == true) {
			Toast.makeText(this,
					getText(R.string.tip_err_params),
					Toast.LENGTH_SHORT).show();

			return;
		}

		List<Friend> friend = null;
		DrabenoDBHelper<Friend> helper = null;
		try {
			helper = new DrabenoDBHelper<Friend>(Friend.class);
			// uid must be numeric text, because it is parsed with Long.parseLong.
			friend = helper.query("fid=" + Long.parseLong(uid), 0, "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (helper != null)
					helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (friend != null && friend.size() > 0) {

			if (this != null && !this.isFinishing()) {

				Friend myfriend = friend.get(0);
				Intent intent = new Intent(this, ChatActivity.class);
				// 单聊里传入的参数是要聊天人的uid，这里就模拟聊天对象的uid
				intent.putExtra("identify", String.valueOf(myfriend.fid));
				intent.putExtra(
						"username",
						FieldVal.value(myfriend.notes).equals("") ? (FieldVal
								.value(myfriend.nickname).equals("") ? FieldVal
								.value(myfriend.username) : FieldVal
								.value(myfriend.nickname))
								: myfriend.notes);
				intent.putExtra("head",
						myfriend.head);
				intent.putExtra("isfriend", myfriend.isfriend);
				intent.putExtra("isbusiness", myfriend.isbusiness);
				intent.putExtra("type", TIMConversationType.C2C);
				startActivity(intent);

			}

			friend.clear();
		} else {
			// 单聊
			UserManager.getInstance().getUserInfo(Long.parseLong(uid),
					new DrabenoManager_I.OnAsynGetOneListener() {
						@Override
						public void OnGetOneDone(DrabenoEntity_I entity) {
							if (WebPageActivity.this != null
									&& !WebPageActivity.this
											.isFinishing()) {
								Friend myfriend = (Friend) entity;

								Intent intent = new Intent(
										WebPageActivity.this,
										ChatActivity.class);
								// 单聊里传入的参数是要聊天人的uid，这里就模拟聊天对象的uid
								intent.putExtra("identify",
										String.valueOf(myfriend.fid));
								intent.putExtra(
										"username",
										FieldVal.value(myfriend.notes).equals("") ? (FieldVal.value(
												myfriend.nickname)
												.equals("") ? FieldVal
												.value(myfriend.username)
												: FieldVal
														.value(myfriend.nickname))
												: myfriend.notes);
								intent.putExtra("head",myfriend.head);
								intent.putExtra("isfriend",	myfriend.isfriend);
								intent.putExtra("isbusiness",myfriend.isbusiness);
								intent.putExtra("type", TIMConversationType.C2C);
								startActivity(intent);
							}
						}

						@Override
						public void OnAsynRequestFail(String arg0,
								String arg1) {
							if (WebPageActivity.this != null
									&& !WebPageActivity.this
											.isFinishing()) {
								Toast.makeText(
										WebPageActivity.this,
										getText(R.string.tip_err_params),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Code 20 (SMS) reloads the current page regardless of result. Codes 17, 18 and 19 (goods add,
	 * goods edit, shop edit) load the stored url only on RESULT_OK. Code 0x1234 (wallet) always
	 * loads it. reload repeats the page being shown, while loadUrl returns to url.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 20) {
			try {
				webView.reload();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 17 || requestCode == 18
				|| requestCode == 19) {
			if (resultCode == Activity.RESULT_OK) {

				try {
					webView.loadUrl(url);

					errorLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (0x1234 == requestCode) {

			try {
				webView.loadUrl(url);

				errorLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The superclass is called after the reload so that its own handling still runs.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Views are bound and url and mapData are read here before initWebView, which depends on all
	 * of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mywebview);
		
		// Filled before any popup can open, since showSharePopup reads the density.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		webView = (WebView) findViewById(R.id.mywebview);

		progressBar = (ProgressBar) findViewById(R.id.bwebview_progress);
		titleView = (TextView) findViewById(R.id.bwebview_title);
		closeButton = (Button) findViewById(R.id.hyhwebview_btnclose);
		// Hidden until onPageFinished finds web history; when clicked it always finishes with a
		// canceled result.
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				setResult(Activity.RESULT_CANCELED, getIntent());
				finish();
			}
		});
		
		backButton = (Button) findViewById(R.id.hyhwebview_btnback);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Back walks the web history first and only finishes, with a canceled result, when
				// no history is left.
				if (webView.canGoBack()==true) {
					webView.goBack();
				} else {
					setResult(Activity.RESULT_CANCELED, getIntent());
					finish();	
				}
				
			}
		});
		
		// The search button acts exactly like the hyhwindow link.
		findViewById(R.id.hyhwebview_btnsearch).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				WebPageActivity$JsLoadDataInteface jsInterface=new WebPageActivity$JsLoadDataInteface(
						WebPageActivity.this);
				jsInterface.openSearch();
			}
		});
		
		// Disabled and untagged until a page finishes, so the popup cannot open before share
		// fields are filled.
		shareButton = (ImageButton) findViewById(R.id.hyhwebview_btnother);
		shareButton.setEnabled(false);
		shareButton.setTag("");
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// A non-empty tag means the share item is shown in the popup.
				boolean IfShareIcon=!TextUtils.isEmpty(shareButton.getTag().toString());
				
				showSharePopup(v, IfShareIcon);

			}
		});

		errorLayout = (RelativeLayout) findViewById(R.id.base_webview_err_layout);
		backText = (TextView) findViewById(R.id.textview_err_layout_goback);
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// From the error layout, going back also restores the web view; with no history,
				// the screen finishes canceled.
				if (webView.canGoBack() == true) {
					webView.goBack();

					errorLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
				} else {
					setResult(Activity.RESULT_CANCELED, getIntent());

					finish();
				}
			}
		});

		// The launch intent must carry extras. A missing url becomes empty, which initWebView
		// reports through the error layout.
		Bundle bundle = getIntent().getExtras();

		url = (bundle.containsKey("url")==true) ? ((String) bundle.getString("url")) : "";

		MapEntity obj = (bundle.containsKey("map")==true)?((MapEntity)bundle
				.get("map")):new MapEntity();
		// A MapEntity with a null map becomes an empty map, which selects the GET load.
		mapData=obj.getMap()==null?new HashMap<String, Object>():obj.getMap();

		// The view is stopped and its cache, drawing cache and history are cleared before setup
		// begins.
		webView.stopLoading();

		webView.clearCache(true);
		webView.destroyDrawingCache();
		webView.clearHistory();
		webView.reload();

		initWebView();
	}

	@Override
	protected void onDestroy() {
		// The view is stopped and cleared, detached from its parent layout, and only then
		// destroyed, after any dialog is closed.
		webView.stopLoading();

		webView.clearCache(true);
		webView.destroyDrawingCache();
		webView.clearHistory();

		((RelativeLayout) findViewById(R.id.mywebviewlayout))
				.removeView(webView);

		DrabenoAlertDialog.closeDialog();

		webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		// Back is consumed to walk web history when possible; otherwise the default key handling
		// runs.
		if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack() == true) {

			if (webView.canGoBack() == true) {

				webView.goBack();

			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}

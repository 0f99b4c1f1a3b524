/*
 * Carries out the actions a loaded web page asks for, on behalf of the WebPageActivity it holds.
 * These actions are: opening the main screen with a search or shopping flag, starting goods or
 * shop editors for a result, building a share screen, fetching goods details to send into a chat,
 * closing the page, and taking share metadata from page script. The activity registers one
 * instance as its script bridge and also creates fresh instances while routing custom-scheme
 * links. setShareContent writes the activity's shareTitle, shareContent, shareImage and
 * firstImageUrl fields, which its share popup later reads. Request codes 17, 18 and 19 used here
 * are the ones onActivityResult checks before reloading the page.
 */
package com.caltevel.www.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.SystemManager;
import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.mystore.item.MyGlobal;
import com.caltevel.www.mystore.ui.ActivityEditGoods;
import com.caltevel.www.mystore.ui.ActivityEditShop;
import com.caltevel.www.utils.NotProguard;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.net.URLDecoder;

/**
 * 响应WEB页面中js调用的类
 * 
 */
public class WebPageActivity$JsLoadDataInteface {

	/**
	 * The owning screen: every intent starts from it, and share state is written straight into its
	 * package-visible fields.
	 */
	final WebPageActivity activity;

	public WebPageActivity$JsLoadDataInteface(WebPageActivity activity) {
		this.activity = activity;
	}

	/**
	 * 打开本地搜索界面-接口
	 */
	public void openSearch() {

		// CLEAR_TOP removes activities above an existing ZhuyeActivity in the task, and the
		// request is marked with goHyhSearch=true.
		final Intent intent = new Intent();
		// 可以把目前的activity都finish掉
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.setClass(activity, ZhuyeActivity.class);
		intent.putExtra("goHyhSearch", true);

		activity.startActivity(intent);

		// The canceled result is set before finishing, so a caller that opened this page for a
		// result receives RESULT_CANCELED.
		activity.setResult(Activity.RESULT_CANCELED, intent);
		activity.finish();

	}

	/**
	 * 编辑商品
	 */
	public void editGoods(int goods_id) {

		// Opens the editor in EDIT mode for one goods id; request code 18 makes onActivityResult
		// reload the stored url only when the editor returns RESULT_OK.
		final Intent addIntent = new Intent(activity, ActivityEditGoods.class);

		addIntent.putExtra("openType", "EDIT");
		addIntent.putExtra("goods_id", goods_id);

		activity.startActivityForResult(addIntent, 18);
	}

	/**
	 * 添加商品
	 */
	public void addGoods(int store_id, int hyhid) {

		// Opens the editor in ADD mode for the given store; request code 17 gets the same
		// reload-on-OK handling.
		final Intent addIntent = new Intent(activity, ActivityEditGoods.class);

		addIntent.putExtra("openType", "ADD");
		addIntent.putExtra("store_id", store_id);

		User user = DrabenoService.getInstance()
				.getLoginUser(DrabenoApplication.getContext());

		// A positive hyhid that differs from the logged-in user's id is written into the MyGlobal
		// user before the editor starts. With no login, or with hyhid 0, the stored user is left
		// as it is.
		if (hyhid > 0 && user != null && hyhid != user.id) {
			MyGlobal.getInstance(activity).user.setUserId(String
					.valueOf(hyhid).toString());
		}

		activity.startActivityForResult(addIntent, 17);
	}

	/**
	 * 分享商品
	 */
	public void shareContent(String shareTitle, String shareImage,
			String shareUrl, String shareContent, Object price) {
		// Each argument is URL-decoded on its own. A failed decode only logs and keeps the raw
		// value, so one bad field does not stop the share.
		try {
			shareTitle = URLDecoder.decode(shareTitle, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			shareImage = URLDecoder.decode(shareImage, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			shareUrl = URLDecoder.decode(shareUrl, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			shareContent = URLDecoder.decode(shareContent, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only Float, Double or String prices are appended; a null price or any other type leaves
		// the content unchanged.
		if (price != null) {
			if ((price instanceof Float) || (price instanceof Double)) {
				try {
					price = URLDecoder.decode(price.toString(), "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Example: a Double 12.5 becomes the text ￥12.5, and the content gains 【价格：￥12.5】.
				// A String price is appended between 【】 with no currency sign.
				String priceText = "￥" + price.toString();
				SpannableString spPrice = new SpannableString(
						priceText);
				spPrice.setSpan(new ForegroundColorSpan(Color
						.rgb(0xd8, 0x27, 0x1c)), 0,
						priceText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spPrice.setSpan(new AbsoluteSizeSpan(23, true), 0,
						priceText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				shareContent += "【价格：" + spPrice + "】";
			} else if (price instanceof String) {
				try {
					price = URLDecoder.decode(price.toString(), "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				shareContent += "【" + price.toString() + "】";
			}
		}

		// An empty title and empty content get default texts, and an empty image becomes an empty
		// string; the url goes through normalizeUrl.
		Intent intent2 = new Intent(activity, ShareSlidePopupActivity.class);
		intent2.putExtra("title",
				TextUtils.isEmpty(shareTitle) ? "店铺产品分享"
						: shareTitle);
		intent2.putExtra("litpic",
				TextUtils.isEmpty(shareImage) ? "" : shareImage);
		intent2.putExtra("app_download_url",
				activity.normalizeUrl(shareUrl));
		intent2.putExtra("content",
				TextUtils.isEmpty(shareContent) ? "【分享】"
						: shareContent);
		// Share type is 101 when the decoded url contains /goods_id/ and 105 otherwise, so
		// .../goods_id/42 gives 101. hyh_share_tab is copied from this page's own launch intent
		// and defaults to true.
		intent2.putExtra("custom_type",
				shareUrl.contains("/goods_id/") ? 101 : 105);// 以下代码是为了首页榜单商品和店铺
															// 分享出类型定义
		intent2.putExtra("hyh_share_tab", activity.getIntent().getBooleanExtra("hyh_share_tab", true));
		activity.startActivity(intent2);
		activity.overridePendingTransition(R.anim.activity_open_2,
				R.anim.activity_open);
	}

	/**
	 * 打开商城-接口
	 */
	public void openShopping() {
		// Closes any loading dialog first, then does the same as openSearch but sets the
		// goHyhShopping flag instead.
		DrabenoAlertDialog.closeDialog();

		final Intent intent = new Intent();
		// 可以把目前的activity都finish掉
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.setClass(activity, ZhuyeActivity.class);
		intent.putExtra("goHyhShopping", true);

		activity.startActivity(intent);

		activity.setResult(Activity.RESULT_CANCELED, intent);
		activity.finish();
	}

	/**
	 * 编辑店铺
	 */
	public void editShop(int id) {

		// Request code 19 means a RESULT_OK return from the shop editor reloads the page.
		final Intent addIntent = new Intent(activity, ActivityEditShop.class);

		addIntent.putExtra("id", id);

		activity.startActivityForResult(addIntent, 19);
	}

	/**
	 * 显示商品详情
	 */
	public void loadGoodsDetail(final int uid, int goods_id) {

		// The loading dialog stays up until one of the two callbacks closes it.
		DrabenoAlertDialog.loadDialog(activity);

		RequestParams option = new RequestParams();
		option.put("id", goods_id);

		SystemManager.getInstance().getGoodsDetail(option,
				new DrabenoManager_I.OnAsynInsertListener() {

					@Override
					public void OnAsynRequestFail(final String arg0,
							final String arg1) {
						// Dialog and toast work is posted through runOnUiThread, so it runs on the
						// UI thread whichever thread delivers the callback. The toast shows the
						// error code in brackets, followed by the message.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DrabenoAlertDialog.closeDialog();

								Toast.makeText(activity, "[" + arg0 + "]" + arg1,
										Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onInsertDone(final String content) {
						try {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DrabenoAlertDialog.closeDialog();
								}
							});

							// The raw response body is sent to user uid as message type 31 with
							// goBuy true. If this throws, the dialog is still closed.
							activity.shareToFriend(Long.valueOf(uid), content,
									31,true);
						} catch (Exception e) {
							e.printStackTrace();

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									DrabenoAlertDialog.closeDialog();
								}
							});

							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * 关闭窗口
	 */
	public void closeWindow() {
		// Returns the incoming intent as a canceled result and finishes.
		activity.setResult(Activity.RESULT_CANCELED, activity.getIntent());
		activity.finish();
	}

	/**
	 * Called by the script that onPageFinished injects, with the page title, the description meta
	 * and the share_img_url meta. The annotation makes this method reachable from page script
	 * under the registered interface name.
	 */
	@JavascriptInterface
	@NotProguard
	public void setShareContent(String title, String content, String imgUrl) {
		activity.shareTitle = title;
		activity.shareContent = content;
		activity.shareImage = imgUrl;

		// The literal texts undefined and null are treated as no image.
		if ("undefined".equals(activity.shareImage)||"null".equals(activity.shareImage)) {
			activity.shareImage="";
		}
		
		try {
			activity.shareImage = URLDecoder.decode(activity.shareImage, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty value, or one starting with file:, http: or https: in the three listed letter
		// cases, is replaced by firstImageUrl when one was captured. Any other value is treated as
		// a relative path.
		if (TextUtils.isEmpty(activity.shareImage)
				|| activity.shareImage.startsWith("file:")
				|| activity.shareImage.startsWith("File:")
				|| activity.shareImage.startsWith("FILE:")
				|| activity.shareImage.startsWith("http:")
				|| activity.shareImage.startsWith("Http:")
				|| activity.shareImage.startsWith("HTTP:")
				|| activity.shareImage.startsWith("https:")
				|| activity.shareImage.startsWith("Https:")
				|| activity.shareImage.startsWith("HTTPS:")) {
			if (!TextUtils.isEmpty(activity.firstImageUrl)) {
				activity.shareImage = activity.firstImageUrl;
			}
		} else {
			// Only one leading separator is removed before HttpUtil.buildServiceUrl. For example,
			// /img/a.jpg is passed on as img/a.jpg.
			if (activity.shareImage.startsWith(File.separator)) {
				activity.shareImage = activity.shareImage.substring(1);
			}

			activity.shareImage = HttpUtil
					.buildServiceUrl(activity.shareImage);
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The tag becomes share when the content starts with either share marker or the
				// page url contains /activity/, and empty otherwise. The share button passes a
				// non-empty tag to the popup as isGoblin.
				if (!TextUtils.isEmpty(activity.shareContent)
						&& (activity.shareContent.startsWith("【分享】") || activity.shareContent
								.startsWith("[分享]"))) {
					activity.shareButton.setTag("share");
				}else if(activity.url.contains("/activity/")){
					activity.shareButton.setTag("share");
				}
				else {
					activity.shareButton.setTag("");
				}

				DrabenoAlertDialog.closeDialog();
			}
		});

		// Cleared once it has been used, so the next page collects a fresh first image;
		// onPageStarted clears it too.
		activity.firstImageUrl = null;
	}

}

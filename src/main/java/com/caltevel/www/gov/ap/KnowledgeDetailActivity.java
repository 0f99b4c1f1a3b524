/*
 * Shows an HTML snippet from the launching intent inside a WebView, styled with a small injected
 * CSS block, and turns the page's custom-scheme links into native actions: opening chats, adding
 * or editing goods and shops, sharing, dialing, texting, saving a poster image and opening the
 * wallet. Both WebViewClient hooks, shouldInterceptRequest and shouldOverrideUrlLoading, run the
 * same prefix checks, and the shared urlHandled flag lets only the first match act until it is
 * cleared again. A hand-kept back list, forward list and per-URL title cache sit beside WebView's
 * own history and drive the on-screen back button, which rebuilds the injected page when it
 * reaches about:blank. Chat launches look for the friend in the local Friend table first and ask
 * the server only when no row is found.
 */
package com.caltevel.www.gov.ap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynInsertListener;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.NetUtil;
import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Friend;
import com.caltevel.www.entity.GovStatistics;
import com.caltevel.www.mystore.item.MyGlobal;
import com.caltevel.www.mystore.ui.ActivityEditGoods;
import com.caltevel.www.mystore.ui.ActivityEditShop;
import com.caltevel.www.mywallet.MyWalletActivity;
import com.caltevel.www.user.ShareSlidePopupActivity;
import com.caltevel.www.utils.CUtil;
import com.caltevel.www.utils.SDCardUtils;
import com.caltevel.www.utils.UrlTransform;
import com.caltevel.www.utils.Util;
import com.caltevel.www.widget.WebChomeClientImpl;
import com.caltevel.www.widget.YMDialog;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.RequestParams;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class KnowledgeDetailActivity extends DrabenoActivity{
	WebView webView;
	String htmlContent;
	ProgressBar progressBar;
	ImageButton reloadButton;
	RelativeLayout errorLayout;
	private TextView titleView;
	TextView briefView;
	View bottomBar;
	ImageButton chatButton;
	
	/**
	 * Message code that onProgressChanged uses to post WebView load progress to progressHandler;
	 * handleMessage switches on it.
	 */
	private final int progressWhat = 1;
	
	private DisplayMetrics metrics;
	
	Button closeButton;
	
	View loadingView;
	
	/**
	 * Kept so that a new session-expired dialog can dismiss the one already showing before it
	 * replaces it.
	 */
	YMDialog2 reloginDialog = null;
	
	private TextView closeText;
	
	private Button backButton;
	
	/**
	 * Recipient uid sent as to_uid when the chat button asks the server for statistics; it is 0
	 * when the intent has no gk_uid extra.
	 */
	long targetUserId;
	/**
	 * Set by the first custom-scheme or login-URL branch that matches a request, which blocks
	 * every later branch. onPageFinished clears it, and so does the end of
	 * shouldOverrideUrlLoading when that call was the one that set it.
	 */
	boolean urlHandled = false;
	/**
	 * Static, so every instance shares it. It holds the URL most recently taken off backUrls, with
	 * about:blank standing for the injected HTML page. onCreate, onDestroy and several back-button
	 * paths reset it.
	 */
	static String topUrl = "about:blank";
	/**
	 * Static; holds the last URL reported by onPageFinished or seen as an http request in the
	 * client hooks.
	 */
	static String currentUrl = "about:blank";
	/**
	 * Holds the first thumbnail-style image URL seen since the last onPageStarted, which resets it
	 * to null.
	 */
	String lastImageUrl = null;
	
	/**
	 * Forwarded to the share screen as hyh_share_tab; onCreate sets it to true when the intent
	 * lacks that extra.
	 */
	boolean hyhShareTab = true;
	
	/**
	 * Decides whether the chat button is shown, both at creation and when the error layout is
	 * dismissed.
	 */
	boolean isChat = false;
	/**
	 * Search text sent with the statistics request, and sent as the first chat message for flags 0
	 * and 1. The chat button refuses to act while it is empty.
	 */
	String keywords = "";
	
	/**
	 * Downloads one image URL into the Download folder on external storage, off the UI thread. A
	 * loading dialog stays up until a success or failure text is toasted.
	 */
	class SaveImage extends AsyncTask{
		
		final KnowledgeDetailActivity activity;
		
		SaveImage(KnowledgeDetailActivity activity){
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Opened here and closed in showResult, so every run shows the dialog until its result
			// arrives.
			DrabenoAlertDialog.loadDialog(activity);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The raw AsyncTask receives the execute arguments as its varargs array. The cast
			// holds because showSaveImageDialog passes a String[].
			return saveImage((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread with the localized message that saveImage returned.
			showResult((String)result);
		}
		
		protected void showResult(String result) {
			DrabenoAlertDialog.closeDialog();
			activity.Toast(result);
		}
		
		/**
		 * Returns a localized success or failure message instead of throwing. Any exception while
		 * creating the folder, connecting or copying is caught and mapped to the failure text. The
		 * finally block then closes the input stream, the file and the connection in that order,
		 * each inside its own try.
		 */
		protected String saveImage(String...params) {
			
			String result;
			String localpath = "";
			
			HttpURLConnection conn = null;
			InputStream iStream = null;
			FileOutputStream fOutStream = null;
			try {
				// The target folder is the Download directory under the path from SDCardUtils. An
				// empty URL or missing argument returns the failure text before any network or
				// file work starts.
				localpath = SDCardUtils.getSdcardPath()+ File.separator + "Download";
				if(TextUtils.isEmpty(localpath) || params == null || params.length <= 0 || TextUtils.isEmpty(params[0])){
					return activity.getResources().getString(R.string.save_qrcode_fail);
				}
				
				File dir = new File(localpath);
				if(!dir.exists())
					dir.mkdirs();
				
				String ext = ".jpg";
				int extIdx = params[0].lastIndexOf(".");
				if(extIdx >= 0 && extIdx < params[0].length())
					ext = params[0].substring(extIdx);
				
				if(TextUtils.isEmpty(ext))
					ext = ".jpg";
			
				// The file name is the current time in milliseconds plus the extension, so a time
				// of 1234 gives 1234.png, and repeated saves get distinct names.
				File destFile = new File(localpath+File.separator+new Date().getTime()+ext);
				
				URL url = null;
				url = new URL(params[0]);

				int bufread = 0;
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				// Only the connect phase is bounded, at 20 seconds; no read timeout is set here.
				conn.setConnectTimeout(20000);
				int statusCode = conn.getResponseCode();
				if(statusCode == HttpURLConnection.HTTP_OK){
					iStream = conn.getInputStream();
				}
				// Copies in 4096-byte chunks until read returns -1. A 10000-byte image takes reads
				// of 4096, 4096 and 1808 bytes.
				byte[] buf = new byte[4096];
				fOutStream = new FileOutputStream(destFile);
				while((bufread = iStream.read(buf)) != -1){
					fOutStream.write(buf, 0, bufread);
				}
				
				//通知图库更新  
				scanMediaFile(activity, destFile.toURL().getPath());
				// The success text is chosen only after the copy and the media-scan broadcast have
				// both returned.
				result = activity.getResources().getString(R.string.save_qrcode_ok);
				
			} catch (Exception e) { 
				result = activity.getResources().getString(R.string.save_qrcode_fail);
			}finally{
				try {
					if(iStream != null)
						iStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if(fOutStream != null)
						fOutStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if(conn != null)
						conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return result;
		}
	}
	
	/**
	 * Broadcasts a media-scanner request for one file so the saved image shows up in gallery apps.
	 * The path comes from the file's URL form.
	 */
	private void scanMediaFile(Context context, String filepath){
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(new File(filepath));
		scanIntent.setData(contentUri);
		context.sendBroadcast(scanIntent);
	}
	
	/**
	 * Fetches the friend's record from the server and opens a one-to-one chat that sends message
	 * straight away through isSend and messageContent. With no network it only toasts and closes
	 * the loading dialog that the chat-button handler opened. Every exit path closes that dialog.
	 */
	private void openChatForFriend(Friend friend, final String message){
		if(!NetUtil.isNetworkAvailable()){
			if (this != null && !this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(KnowledgeDetailActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
						DrabenoAlertDialog.closeDialog();
					}
				});
			}
		}else{
			UserManager.getInstance().getFriendInfo(friend.id, new OnAsynGetOneListener() {
				@Override
				public void OnAsynRequestFail(String code, String errorMessage) {
					if (KnowledgeDetailActivity.this != null && !KnowledgeDetailActivity.this.isFinishing()) {
						Toast.makeText(KnowledgeDetailActivity.this, getText(R.string.unfind_chat_user), Toast.LENGTH_SHORT).show();
						DrabenoAlertDialog.closeDialog();
					}
				}
				@Override
				public void OnGetOneDone(DrabenoEntity_I result) {
					DrabenoAlertDialog.closeDialog();
					// The success path closes the dialog before checking whether the activity is
					// finishing; the failure path closes it only when the activity is still alive.
					if (KnowledgeDetailActivity.this != null && !KnowledgeDetailActivity.this.isFinishing()) {
						Friend chatFriend = (Friend) result;
						Intent intent = new Intent(KnowledgeDetailActivity.this, ChatActivity.class);
						intent.putExtra("identify", String.valueOf(chatFriend.fid));
						// The display name falls back from notes to nickname to username, taking
						// the first one that FieldVal.value does not turn into an empty string.
						intent.putExtra("username", FieldVal.value(chatFriend.notes).equals("")?
									(FieldVal.value(chatFriend.nickname).equals("")?FieldVal.value(chatFriend.username):FieldVal.value(chatFriend.nickname))
								:chatFriend.notes);
						intent.putExtra("head", FieldVal.value(chatFriend.head));
						intent.putExtra("isfriend", chatFriend.isfriend);
						intent.putExtra("isbusiness", chatFriend.isbusiness);
						// Marks the session as open and retriable, unlike the chat-button branch
						// that passes isGovSessionEnd true for other flags.
						intent.putExtra("isGovSessionEnd", false);
						intent.putExtra("retrySession", true);
						intent.putExtra("shareShop", false);
						intent.putExtra("isSend", true);
						intent.putExtra("messageContent", FieldVal.value(message));
						intent.putExtra("type", TIMConversationType.C2C);
						KnowledgeDetailActivity.this.startActivity(intent);
					}
				}
			});
		}
	}
	
	/**
	 * Asks the user to confirm before saving; an empty URL shows nothing. Confirming dismisses the
	 * dialog and starts the download.
	 */
	public void showSaveImageDialog(String imageUrl){
		
		if(TextUtils.isEmpty(imageUrl))
			return;
		
		final YMDialog dialog = new YMDialog(this);
		dialog.setContent(getResources().getString(R.string.save_to_phone)).setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A new task is built on each confirm, because an AsyncTask instance can execute
				// only once.
				new SaveImage(KnowledgeDetailActivity.this).execute(new String[]{imageUrl});
			}
		}).setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 20 is used when the SMS composer is opened from a page link, so returning
		// from it reloads the page. Codes 17 to 19 from the goods and shop editors only reach
		// super.
		if(requestCode == 20){
			try {
				webView.reload();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Holds the native actions reached from page links. The URL handlers and the home button
	 * create a fresh instance for each call, and every method acts on the wrapped activity.
	 */
	public static class JsLoadDataInteface{
		final KnowledgeDetailActivity activity;
		
		public JsLoadDataInteface(KnowledgeDetailActivity activity) {
			this.activity = activity;
		}
		
		/**
		 * Returns to the main screen with CLEAR_TOP and asks it to open its search through
		 * goHyhSearch, then finishes this activity with result 0.
		 */
		public void openHome(){
			 Intent intent = new Intent();
			 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		     intent.setClass(activity, ZhuyeActivity.class);
		     intent.putExtra("goHyhSearch", true);
		     activity.startActivity(intent);
		     activity.setResult(0, intent);
		     activity.finish();
		}
		
		/**
		 * Opens the goods editor in edit mode; its result comes back under request code 18.
		 */
		public void editGoods(int goodsId){
			Intent intent = new Intent(activity, ActivityEditGoods.class);
			intent.putExtra("openType", "EDIT");
			intent.putExtra("goods_id", goodsId);
			activity.startActivityForResult(intent, 18);
		}
		
		/**
		 * Request code 19 marks the shop editor's result.
		 */
		public void editShop(int shopId){
			Intent intent = new Intent(activity, ActivityEditShop.class);
			intent.putExtra("id", shopId);
			activity.startActivityForResult(intent, 19);
		}
		
		/**
		 * Each text argument is URL-decoded on its own, and a failed decode keeps the raw value. A
		 * Float or Double price is appended to content with a currency prefix inside labelled
		 * brackets. A String price is decoded and appended in plain brackets, and any other type
		 * is ignored. An empty title or content gets a default literal.
		 */
		public void share(String title, String litpic, String appDownloadUrl, 
				String content, Object price){
			
			try{
				title = URLDecoder.decode(title,"utf-8");
			}catch (Exception e) {
				e.printStackTrace();
			}
			try{
				litpic = URLDecoder.decode(litpic,"utf-8");
			}catch (Exception e) {
				e.printStackTrace();
			}
			try{
				appDownloadUrl = URLDecoder.decode(appDownloadUrl,"utf-8");
			}catch (Exception e) {
				e.printStackTrace();
			}
			try{
				content = URLDecoder.decode(content,"utf-8");
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			if(price != null){
				if(price instanceof Float || price instanceof Double){
					try{
						price = URLDecoder.decode(price.toString(),"utf-8");
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					// For example, a price of 12.5 becomes the text ￥12.5 inside the labelled
					// brackets added to content.
					String priceabc = "￥"+price.toString();
					SpannableString sc = new SpannableString(priceabc);
					sc.setSpan(new ForegroundColorSpan(Color.rgb(216,39,28)), 0, priceabc.length(), 33); 
					sc.setSpan(new AbsoluteSizeSpan(23,true), 0, priceabc.length(), 33);  

					content += "【价格："+sc+"】";

				}else if(price instanceof String){
					try{
						price = URLDecoder.decode(price.toString(),"utf-8");
					}catch (Exception e) {
						e.printStackTrace();
					}
					content += "【"+price.toString()+"】";
				}
			}
			
			Intent intent = new Intent(activity,ShareSlidePopupActivity.class);
			intent.putExtra("title", TextUtils.isEmpty(title)?"店铺产品分享":title);
			intent.putExtra("litpic", TextUtils.isEmpty(litpic)?"":litpic);
			intent.putExtra("app_download_url", activity.toDownloadUrl(appDownloadUrl));
			intent.putExtra("content", TextUtils.isEmpty(content)?"【分享】":content);
			// A target URL containing /goods_id/, such as one ending in /goods_id/42, selects 101;
			// any other URL selects 105.
			intent.putExtra("custom_type", appDownloadUrl.contains("/goods_id/")?101:105);
			intent.putExtra("hyh_share_tab", activity.hyhShareTab);
			activity.startActivity(intent);
			// The popup opens with custom animations in place of the default transition.
			activity.overridePendingTransition(R.anim.out_to_down, R.anim.exit_anim);
		}
		
		/**
		 * Opens the goods editor in add mode for store shopId under request code 17. When uid is
		 * positive and differs from the signed-in user, MyGlobal's user id is first switched to
		 * uid. A uid of 0 or below, or a missing current user, leaves it unchanged.
		 */
		public void addGoods(int shopId,int uid){
			Intent intent = new Intent(activity, ActivityEditGoods.class);
			intent.putExtra("openType", "ADD");
			intent.putExtra("store_id", shopId);
			User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
			if(uid > 0 && user != null && uid != user.id){
				MyGlobal.getInstance(activity).user.setUserId(String.valueOf(uid).toString());
			}
			activity.startActivityForResult(intent, 17);
		}
		
		/**
		 * Fetches goods details by id and, on success, opens a chat with uid that sends the
		 * returned message as share type 31 with goBuy set. The loading dialog is closed through
		 * runOnUiThread in every outcome. A failure toasts the code and message, for example
		 * [500]error.
		 */
		public void goodsDetail(final int uid,final int goods_id){
			DrabenoAlertDialog.loadDialog(activity); 
			RequestParams params = new RequestParams();
			params.put("id", goods_id);
			SystemManager.getInstance().getGoodsDetail(params, new OnAsynInsertListener() {
				@Override
				public void onInsertDone(final String message) {
					try{
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DrabenoAlertDialog.closeDialog();
							}
						});
						// startChat does its own network and uid checks. An exception thrown from
						// it only closes the dialog.
						activity.startChat(Long.valueOf(uid),message,31,true);
					}catch (Exception e) {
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
				
				@Override
				public void OnAsynRequestFail(final String code, final String errorMessage) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DrabenoAlertDialog.closeDialog();
							Toast.makeText(activity, "["+code+"]"+errorMessage, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
		
		/**
		 * Finishes with result 0 and the launching intent as the result data.
		 */
		public void closeWindow(){
			activity.setResult(0, activity.getIntent());
			activity.finish();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_know_detail);
		chatButton = (ImageButton) findViewById(R.id.layout_knowledge_detail_medical_chat_btn);
		htmlContent = getIntent().getStringExtra("html");
		String title = getIntent().getStringExtra("title");
		// The brief extra is both the current title and the default that is restored when the back
		// button returns to the injected page. A null brief becomes the empty string for both.
		pageTitle = getIntent().getStringExtra("brief");
		defaultTitle = pageTitle;
		if(pageTitle == null){
			pageTitle = "";
			defaultTitle = "";
		}
		targetUserId = getIntent().getLongExtra("gk_uid", 0);
		
		isChat = getIntent().getBooleanExtra("isChat", false);
		keywords = getIntent().getStringExtra("keywords");
		
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		loadingView = findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		
		// Captured as final for the call button. An empty number shows a toast instead of opening
		// the dialer.
		final String phone = getIntent().getStringExtra("phone");
		
		findViewById(R.id.knowledge_detail_call_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(phone)){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else{
					KnowledgeDetailActivity.this.Toast(getResources().getString(R.string.no_tel_connect));
				}
			}
		});
		
		webView = (WebView) findViewById(R.id.layout_knowledge_detail_web_view);
		briefView = (TextView) findViewById(R.id.layout_knowledge_detail_top_brief_text);
		briefView.setText(pageTitle);
		bottomBar = findViewById(R.id.knowledge_detail_bottom_bar);
		progressBar = (ProgressBar) findViewById(R.id.layout_knowledge_detail_progress_bar);
		titleView = (TextView) findViewById(R.id.layout_knowledge_detail_top_title_text);
		titleView.setText(TextUtils.isEmpty(title)?"":title);
		
		if(isChat)
			chatButton.setVisibility(View.VISIBLE);
		else
			chatButton.setVisibility(View.GONE);
		
		// Asks the server which contact handles keywords for targetUserId. A missing result or
		// friend shows no_data. Flag 0 or 1 hands off to openChatForFriend, which keeps the
		// loading dialog until it resolves. Any other flag closes the dialog and opens a chat
		// marked as an ended session, carrying its gs_id.
		findViewById(R.id.layout_knowledge_detail_medical_chat_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TextUtils.isEmpty(keywords)){
					KnowledgeDetailActivity.this.Toast(getResources().getString(R.string.input_content));
					return;
				}
				RequestParams params = new RequestParams();
				params.put("keywords", keywords);
				params.put("to_uid", targetUserId);
				
				DrabenoAlertDialog.loadDialog(KnowledgeDetailActivity.this);
				UserManager.getInstance().getGovStatistics(params, new OnAsynGetOneListener() {
					@Override
					public void OnAsynRequestFail(String code, String message) {
						DrabenoAlertDialog.closeDialog();
						// The dialog is closed before the finishing check, so it never stays open
						// after a failure.
						if (KnowledgeDetailActivity.this == null || KnowledgeDetailActivity.this.isFinishing()) {
							return;
						}
						KnowledgeDetailActivity.this.Toast(message);
					}
					@Override
					public void OnGetOneDone(DrabenoEntity_I result) {
						if (KnowledgeDetailActivity.this == null || KnowledgeDetailActivity.this.isFinishing()) {
							DrabenoAlertDialog.closeDialog();
							return;
						}
						
						GovStatistics govStatics = (GovStatistics) result;
						if(govStatics == null || govStatics.friend == null){
							Toast.makeText(KnowledgeDetailActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
							DrabenoAlertDialog.closeDialog();
						}else {
							try{
								if(0 == govStatics.flag || 1 == govStatics.flag){
									openChatForFriend(govStatics.friend,keywords);
								}else{
									DrabenoAlertDialog.closeDialog();
									Intent intent = new Intent(KnowledgeDetailActivity.this, ChatActivity.class);
									intent.putExtra("identify", String.valueOf(govStatics.friend.id));
									intent.putExtra("username", FieldVal.value(govStatics.friend.notes).equals("")?
										(FieldVal.value(govStatics.friend.nickname).equals("")?FieldVal.value(govStatics.friend.username):FieldVal.value(govStatics.friend.nickname))	
									:govStatics.friend.notes);
									intent.putExtra("head", FieldVal.value(govStatics.friend.head));
									intent.putExtra("isfriend", 4);
									intent.putExtra("isbusiness", govStatics.friend.isbusiness);
									intent.putExtra("isGovSessionEnd", true);
									intent.putExtra("retrySession", false);
									intent.putExtra("gs_id", govStatics.gs_id);
									intent.putExtra("shareShop", false);
									intent.putExtra("type", TIMConversationType.C2C);
									startActivity(intent);
								}
								
							}catch(Exception e){
								e.printStackTrace();
								Toast.makeText(KnowledgeDetailActivity.this, getResources().getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
								DrabenoAlertDialog.closeDialog();
							}
						}
					}
				});
			}
		});
		
		closeButton = (Button) findViewById(R.id.layout_knowledge_detail_close_text);
		// Stays hidden until onPageFinished finds WebView history to go back to.
		closeButton.setVisibility(View.GONE);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				KnowledgeDetailActivity.this.setResult(0, KnowledgeDetailActivity.this.getIntent());
				KnowledgeDetailActivity.this.finish();
			}
		});
		
		// Both sizes go through CUtil.dip2px. If that returns 14 and 20, every element gets
		// font-size:14px and line-height:20px, text is #323232, and images are capped at the page
		// width. loadHtmlContent builds the same string on its own.
		final int fontSize = CUtil.dip2px(this, 7);
		final int lineHeight = CUtil.dip2px(this, 10);
		final String cssStyle = "<style> *{font-size:"+fontSize+"px;line-height:"+lineHeight+"px;color:#323232;} " +
				"p,span{color:#323232;} img{max-width:100%;}</style>";
		
		backButton = (Button) findViewById(R.id.layout_knowledge_detail_back_text);
		backButton.setVisibility(View.VISIBLE);
		
		// Takes the oldest entry of backUrls (index 0) into topUrl and records it in forwardUrls.
		// If that entry or the next one is about:blank, or none is left, the injected HTML is
		// reloaded, the default title restored and all three caches cleared. Otherwise WebView
		// goes back one step. For example, backUrls [A, B] makes topUrl A and leaves [B]; B is not
		// about:blank, so goBack is called.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(webView.canGoBack() && backUrls.size() > 0){
					
					topUrl = backUrls.remove(0);
					forwardUrls.add(topUrl);
					
					if(topUrl.equalsIgnoreCase("about:blank")){
						webView.clearHistory();
						String head = cssStyle;
						String foot = "";
						String content = head + htmlContent + foot;
						webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
						briefView.setText(defaultTitle);
						forwardUrls.clear();
						backUrls.clear();
						titleCache.clear();
					}else if(backUrls.size() > 0 && backUrls.get(0).equals("about:blank")){ 
						webView.clearHistory();
						topUrl = "about:blank";
						String head = cssStyle;
						String foot = "";
						String content = head + htmlContent + foot;
						webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
						briefView.setText(defaultTitle);
						forwardUrls.clear();
						backUrls.clear();
						titleCache.clear();
					}else if(backUrls.size() > 0){
						webView.goBack();
						
					}else if(backUrls.size() <= 0){
						webView.clearHistory();
						String head = cssStyle;
						String foot = "";
						String content = head + htmlContent + foot;
						webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
						briefView.setText(defaultTitle);
						topUrl = "about:blank";
						forwardUrls.clear();
						backUrls.clear();
						titleCache.clear();
					}
				}else{
					// With no WebView history or an empty list, history and the static topUrl are
					// reset before finish, so the next instance starts from about:blank.
					webView.clearHistory();
					KnowledgeDetailActivity.this.setResult(0, KnowledgeDetailActivity.this.getIntent());
					topUrl = "about:blank";
					KnowledgeDetailActivity.this.finish();
				}
			}
		});
		
		// The home text reuses openHome, which also finishes this screen.
		findViewById(R.id.layout_knowledge_detail_home_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JsLoadDataInteface interface1 = new JsLoadDataInteface(KnowledgeDetailActivity.this);
				interface1.openHome();
			}
		});
		
		reloadButton = (ImageButton) findViewById(R.id.layout_knowledge_detail_reload_text);
		// Disabled until onPageFinished enables it; shouldOverrideUrlLoading disables it again on
		// every navigation.
		reloadButton.setEnabled(false);
		reloadButton.setTag("");
		reloadButton.setVisibility(View.GONE);
		errorLayout = (RelativeLayout) findViewById(R.id.layout_knowledge_detail_error_layout);
		
		closeText = (TextView) findViewById(R.id.layout_knowledge_detail_error_close_text);
		closeText.setVisibility(View.GONE);
		// On the error layout, going back restores the page views that onReceivedError hid. With
		// no history the screen closes with result 0 instead.
		closeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(webView.canGoBack()){
					webView.goBack();
					errorLayout.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					briefView.setVisibility(View.VISIBLE);
					bottomBar.setVisibility(View.VISIBLE);
					if(isChat)
						chatButton.setVisibility(View.VISIBLE);
					else
						chatButton.setVisibility(View.GONE);
					
				}else{
					KnowledgeDetailActivity.this.setResult(0, KnowledgeDetailActivity.this.getIntent());
					KnowledgeDetailActivity.this.finish();
				}
			}
		});
		
		hyhShareTab = getIntent().hasExtra("hyh_share_tab")?
				getIntent().getBooleanExtra("hyh_share_tab", true):true;
		// Clears earlier WebView state and the static topUrl, which may still hold a value from
		// another instance, before loadHtmlContent injects the HTML.
		webView.stopLoading(); 
		webView.clearCache(true);
		webView.destroyDrawingCache();
		webView.clearHistory();
		topUrl = "about:blank";
		webView.reload();
		
		loadHtmlContent();
	}
	
	/**
	 * Returns url unchanged; share passes the decoded target URL through it.
	 */
	final String toDownloadUrl(String url){
		return url;
	}
	
	@Override
	protected void onDestroy() {
		// Stops loading and clears the caches, the lists and the static topUrl. The WebView is
		// then removed from its parent before destroy is called, and the loading dialog is closed
		// so it does not outlive the activity.
		webView.stopLoading(); 
		webView.clearCache(true);
		webView.destroyDrawingCache();
		webView.clearHistory();
		forwardUrls.clear();
		backUrls.clear();
		titleCache.clear();
		topUrl = "about:blank";
		((RelativeLayout) findViewById(R.id.layout_knowledge_detail_title_layout)).removeView(webView);
		DrabenoAlertDialog.closeDialog();
		webView.destroy();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks WebView history and is consumed here. It never touches backUrls,
		// unlike the on-screen back button. With no history, the default handling closes the
		// activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
			if(webView.canGoBack()){ 
				webView.goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Configures the WebView and loads cssStyle followed by htmlContent with a null base URL. The
	 * clients are attached only when htmlContent is non-empty. Otherwise a load_fail toast and the
	 * error layout replace the page. Util.loadUserSession runs in both cases.
	 */
	private void loadHtmlContent() {
		int fontSize = CUtil.dip2px(this, 7);
		int lineHeight = CUtil.dip2px(this, 10);
		String cssStyle = "<style> *{font-size:"+fontSize+"px;line-height:"+lineHeight+"px;color:#323232;} " +
				"p,span{color:#323232;} img{max-width:100%;}</style>";
		webView.setBackgroundColor(getResources().getColor(R.color.white));
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		if (!TextUtils.isEmpty(htmlContent)) {
			WebSettings webSettings = webView.getSettings();
			// JavaScript, universal access from file URLs and automatic window opening are
			// switched on only when there is content to show.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setAllowContentAccess(true);
			webSettings.setAllowUniversalAccessFromFileURLs(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setSaveFormData(true);
			
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if(TextUtils.isEmpty(url))
						url = "";
					url.startsWith("http://");
					reloadButton.setEnabled(true);
					
					if(webView.canGoBack())
						closeButton.setVisibility(View.VISIBLE);
					else
						closeButton.setVisibility(View.GONE);
					
					DrabenoAlertDialog.closeDialog();
					
					urlHandled = false;
					
					currentUrl = url;
					
					// about:blank empties backUrls and resets topUrl. Any other URL that differs
					// from topUrl is appended, but a URL already in either list is never added
					// twice. An empty URL wipes WebView history and every list.
					if(!TextUtils.isEmpty(url)){
						if(url.equalsIgnoreCase("about:blank")){
							backUrls.clear();
							topUrl = "about:blank";
						}else if(!topUrl.equalsIgnoreCase(url)){
							if(!forwardUrls.contains(url) && !backUrls.contains(url))
								backUrls.add(url);
						}
					}else{
						webView.clearHistory();
						forwardUrls.clear();
						backUrls.clear();
						titleCache.clear();
						topUrl = "about:blank";
					}
					
					// A URL seen for the first time is mapped to the current pageTitle, which
					// onReceivedTitle may already have replaced; later visits reuse that cached
					// title. about:blank always shows defaultTitle.
					if(!TextUtils.isEmpty(url) && !url.equalsIgnoreCase("about:blank")){
						if(!titleCache.containsKey(url)){
							titleCache.put(url, defaultTitle.equals("")?pageTitle:pageTitle);
						}
						briefView.setText(titleCache.get(url));
					}else{
						titleCache.put("about:blank", defaultTitle);
						briefView.setText(titleCache.get("about:blank"));
					}
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Sets showingContent to false for about:blank and to true for any other
					// start.
					if(url.equals("about:blank")){
						if(showingContent)
							showingContent = false;
					}else{
						showingContent = true;
					}
					
					// A loading dialog appears for http and https pages except timthumb.php
					// thumbnails; onPageFinished or an error callback closes it.
					if(url.startsWith("http") && !url.contains("uploads/timthumb.php")){
						DrabenoAlertDialog.loadDialog(KnowledgeDetailActivity.this);
					}
					
					lastImageUrl = null;
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					DrabenoAlertDialog.closeDialog();
					errorLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					briefView.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					chatButton.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// super's default handling cancels the load, after which the same error layout
					// is shown.
					super.onReceivedSslError(view, handler, error);
					DrabenoAlertDialog.closeDialog();
					errorLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.GONE);
					briefView.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					chatButton.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
				}
				
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
					// Records the first thumbnail-like request of the page.
					if(TextUtils.isEmpty(lastImageUrl) && (url.contains("timthumb.php?") || url.contains("/image/yiyuanfengbao.jpg"))){
						lastImageUrl = url;
					}
					
					// Non-http requests are app scheme links handled natively
					if(!url.startsWith("http")
							&& !url.startsWith("HTTP")
							&& !url.startsWith("Http"))
					{
						
						// stopLoading has to run on the UI thread, so it is posted from this
						// background hook.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try{
									webView.stopLoading();
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
						
						if(!urlHandled && (url.startsWith("HYHAPP://shop_goods_detail?") || url.startsWith("hyhapp://shop_goods_detail?")) ){
							// shop goods detail links are left unhandled
						}
						
						if(!urlHandled && (url.startsWith("HYHAPP://speak?") || url.startsWith("hyhapp://speak?")) ){
							urlHandled = true;
							final String para_data = url.substring("HYHAPP://speak?".length());
							Map<String, Object>paramsmap = UrlTransform.parseQueryString(para_data);
							if(para_data.length() <= 0){
								url.substring("hyhapp://speak?".length());
							}
							// Without a uid key only a toast is shown; startChatByUid shows its
							// own toast when the uid is not a number.
							if(paramsmap.containsKey("uid")){
								startChatByUid(paramsmap.get("uid").toString());
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(KnowledgeDetailActivity.this, getText(R.string.unfind_chat_user), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
						
						// Both uid and store_id are required; addGoods receives store_id first,
						// then uid.
						if(!urlHandled && (url.startsWith("HYHAPP://goods_adds?") || url.startsWith("hyhapp://goods_adds?")) ){
							urlHandled = true;
							final String para_data = url.substring("HYHAPP://goods_adds?".length());
							Map<String, Object>paramsmap = UrlTransform.parseQueryString(para_data.length() > 0?para_data:url.substring("hyhapp://goods_adds?".length()));
							if( paramsmap.containsKey("uid")
									&& paramsmap.containsKey("store_id")){
								new JsLoadDataInteface(KnowledgeDetailActivity.this).addGoods(
										Integer.parseInt(paramsmap.get("store_id").toString()),
										Integer.parseInt(paramsmap.get("uid").toString())
								);
							}
						}
						if(!urlHandled && (url.startsWith("HYHAPP://goods_edit?") || url.startsWith("hyhapp://goods_edit?")) ){
							urlHandled = true;
							final String para_data = url.substring("HYHAPP://goods_edit?".length());
							Map<String, Object>paramsmap = UrlTransform.parseQueryString(para_data);
							if(para_data.length() <= 0){
								url.substring("hyhapp://goods_edit?".length());
							}
							// goods_id is parsed as an int and opens the editor under request code
							// 18.
							if(paramsmap.containsKey("goods_id")){
								new JsLoadDataInteface(KnowledgeDetailActivity.this).editGoods(
										Integer.parseInt(paramsmap.get("goods_id").toString()));
							}
						}
						if(!urlHandled && (url.startsWith("HYHAPP://store_edit?") || url.startsWith("hyhapp://store_edit?")) ){
							urlHandled = true;
							final String para_data = url.substring("HYHAPP://store_edit?".length());
							Map<String, Object>paramsmap = UrlTransform.parseQueryString(para_data);
							if(para_data.length() <= 0){
								url.substring("hyhapp://store_edit?".length());
							}
							// The shop editor opens only when an id key is present.
							if(paramsmap.containsKey("id")){
								new JsLoadDataInteface(KnowledgeDetailActivity.this).editShop(
										Integer.parseInt(paramsmap.get("id").toString()));
							}
						}
						
						if(!urlHandled && (url.startsWith("HYHAPP://goods_detail?") || url.startsWith("hyhapp://goods_detail?")) ){
							urlHandled = true;
							final String para_data = url.substring("HYHAPP://goods_detail?".length());
							Map<String, Object> paramsmap = UrlTransform.parseQueryString(para_data);
							if(para_data.length() <= 0){
								url.substring("hyhapp://goods_detail?".length());
							}
							// Needs both uid and goods_id; goodsDetail fetches the goods and then
							// opens a chat with uid.
							if(paramsmap.containsKey("uid")
									&& paramsmap.containsKey("goods_id")){
								new JsLoadDataInteface(KnowledgeDetailActivity.this).goodsDetail(
										Integer.parseInt(paramsmap.get("uid").toString()),
										Integer.parseInt(paramsmap.get("goods_id").toString())
										);
							}
						}
						
						// No query is needed: any URL starting with this prefix opens home.
						if(!urlHandled && (url.startsWith("HYHAPP://hyhwindow") || url.startsWith("hyhapp://hyhwindow"))){
							urlHandled = true;
							new JsLoadDataInteface(KnowledgeDetailActivity.this).openHome();
						}
						
						if(!urlHandled && (url.startsWith("HYHAPP://closewindow") || url.startsWith("hyhapp://closewindow"))){
							urlHandled = true;
							new JsLoadDataInteface(KnowledgeDetailActivity.this).closeWindow();
						}
						
						// All four keys must exist. Their values fall back to default literals
						// when null, and price is optional and passed on as whatever type the
						// parser produced.
						if(!urlHandled && (url.startsWith("HYHAPP://contentshare?") || url.startsWith("hyhapp://contentshare?"))){
							urlHandled = true;
							final String para_data = url.substring("HYHAPP://contentshare?".length());
							Map<String, Object> paramsmap = UrlTransform.parseQueryString(para_data.length() > 0?para_data:url.substring("hyhapp://contentshare?".length()));
							if(paramsmap.containsKey("title")
									&& paramsmap.containsKey("image_url")
									&& paramsmap.containsKey("url")
									&& paramsmap.containsKey("intro")){
							
									String title = paramsmap.get("title") != null?paramsmap.get("title").toString():"店铺商品分享";
									String litPic = paramsmap.get("image_url") != null?paramsmap.get("image_url").toString():"";
									String targetUrl = paramsmap.get("url") != null?paramsmap.get("url").toString():"";
									String intro = paramsmap.get("intro").toString() != null?paramsmap.get("intro").toString():"【分享】";
									Object price = paramsmap.get("price");
									new JsLoadDataInteface(KnowledgeDetailActivity.this).share(title, litPic, targetUrl, intro,price);
							}
						}
						
						if(!urlHandled && (url.startsWith("HYHAPP://tel?phone=") || url.startsWith("hyhapp://tel?phone="))){
							urlHandled = true;
							
							String mobile = null;
							try{
								mobile = url.substring(url.indexOf("phone=")+"phone=".length());
							}catch (Exception e) {
								e.printStackTrace();
							}
							try{
								mobile = URLDecoder.decode(mobile,"utf-8");
							}catch (Exception e) {
								e.printStackTrace();
							}
							
							mobile = mobile!= null ? mobile.replaceAll("-","") : "";
							mobile = mobile.replaceAll(" ","");
							Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mobile));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						
						// Handles lowercase sms: links only. The number runs up to the first ?,
						// and the body follows body=. For example, sms:12345?body=hi%20there fills
						// in 12345 with the text hi there. The composer starts under request code
						// 20, so onActivityResult reloads the page afterwards.
						if(!urlHandled && url.startsWith("sms:")){
	    	        		urlHandled = true;
	    	        		int queryIndex = url.indexOf("?");
	    	        		String number = url.substring(url.indexOf("sms:")+"sms:".length(),queryIndex >= 0 ? queryIndex : url.length());
	    	        		int bodyIndex = url.indexOf("body=");
	    	        		String body = bodyIndex >= 0 ? url.substring(bodyIndex+"body=".length()) : "";
	    	        		try {
								body = URLDecoder.decode(body,"utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							Uri uri = Uri.parse("smsto:"+number);
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
							intent.putExtra("sms_body", TextUtils.isEmpty(body)?"":body);
							startActivityForResult(intent,20);
	        			}
						
						// The image URL after img= is decoded and offered through the save dialog
						// on the UI thread; an empty value does nothing.
						if(!urlHandled && (url.startsWith("HYHAPP://postercode?img=") || url.startsWith("hyhapp://postercode?img="))){
							urlHandled = true;
							String picUrl = url.substring("HYHAPP://postercode?img=".length());
							if(picUrl.length() <= 0){
								picUrl = url.substring("hyhapp://postercode?img=".length());
							}
							if(!TextUtils.isEmpty(picUrl)){
								try{
									picUrl = URLDecoder.decode(picUrl,"utf-8");
								}catch (Exception e) {
									e.printStackTrace();
								}
								final String dialogUrl = picUrl;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showSaveImageDialog(dialogUrl);
									}
								});
							}
						}
						
						// Opens the wallet screen after closing any loading dialog.
						if(!urlHandled && (url.startsWith("HYHAPP://takeit") || url.startsWith("hyhapp://takeit"))){
							urlHandled = true;
							
							DrabenoAlertDialog.closeDialog();
							startActivity(new Intent(KnowledgeDetailActivity.this, MyWalletActivity.class));
						}
						
						// Every non-http request returns null here, whether or not a branch
						// matched.
						return null;
					}
						
					// Only http requests reach this point.
					currentUrl = url;
						
					if(!urlHandled){
						// A request to the service's home/index/login URL triggers a relogin
						// prompt. Loading is stopped and a single dialog is shown, whose confirm
						// button finishes the activity and calls exitApp. The matching request
						// gets a null response.
						String requestRegUrl = HttpUtil.buildServiceUrl("home/index/login");
						if (url.contains(requestRegUrl)) { 
							urlHandled = true;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try{
										webView.stopLoading();
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							});
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A dialog left from an earlier match is dismissed first, so
									// only one is ever visible.
									if(reloginDialog != null)
										reloginDialog.dismiss();
									reloginDialog = new YMDialog2(KnowledgeDetailActivity.this)
                					.setTitle("提示")
                					.setMessage("很久没有登录了，重新登录")
                					.setConfirmText("确定")
                					.setOnConfirmListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											reloginDialog.dismiss();
											KnowledgeDetailActivity.this.finish();
											KnowledgeDetailActivity.this.exitApp();
										}
									});
								}
							});
							return null;
						}
					}
					
					return super.shouldInterceptRequest(view, url);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Stays disabled until the next onPageFinished.
					reloadButton.setEnabled(false);
					final boolean handledBefore = urlHandled;
					if(TextUtils.isEmpty(lastImageUrl) && (url.contains("timthumb.php?") || url.contains("/image/yiyuanfengbao.jpg"))){
						lastImageUrl = url;
					}
					
					// Only http links update currentUrl here.
					if(url.startsWith("http") 
							|| url.startsWith("HTTP")
							|| url.startsWith("Http"))
						currentUrl = url;
					
					// Custom-scheme links stop the current load before any branch runs, even when
					// no branch matches.
					if(url.startsWith("HYHAPP://")
							|| url.startsWith("hyhapp://")){
						try{
							webView.stopLoading();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
					if(!urlHandled && (url.startsWith("HYHAPP://shop_goods_detail?") || url.startsWith("hyhapp://shop_goods_detail?")) ){
						// shop goods detail links are left unhandled
					}
					if(!urlHandled && (url.startsWith("HYHAPP://speak?") || url.startsWith("hyhapp://speak?")) ){
						urlHandled = true;
						final String para_data = url.substring("HYHAPP://speak?".length());
						Map<String, Object>paramsmap = UrlTransform.parseQueryString(para_data);
						if(para_data.length() <= 0){
							url.substring("hyhapp://speak?".length());
						}
						if(paramsmap.containsKey("uid")){
							startChatByUid(paramsmap.get("uid").toString());
						}else{
							Toast.makeText(KnowledgeDetailActivity.this, getText(R.string.unfind_chat_user), Toast.LENGTH_SHORT).show();
						}
					}
					if(!urlHandled && (url.startsWith("HYHAPP://goods_adds?") || url.startsWith("hyhapp://goods_adds?")) ){
						urlHandled = true;
						final String para_data = url.substring("HYHAPP://goods_adds?".length());
						Map<String, Object>paramsmap = UrlTransform.parseQueryString(para_data.length() > 0?para_data:url.substring("hyhapp://goods_adds?".length()));
						if( paramsmap.containsKey("uid")
								&& paramsmap.containsKey("store_id")){
							new JsLoadDataInteface(KnowledgeDetailActivity.this).addGoods(
									Integer.parseInt(paramsmap.get("store_id").toString()),
									Integer.parseInt(paramsmap.get("uid").toString())
							);
						}
					}
					if(!urlHandled && (url.startsWith("HYHAPP://goods_edit?") || url.startsWith("hyhapp://goods_edit?")) ){
						urlHandled = true;
						final String para_data = url.substring("HYHAPP://goods_edit?".length());
						Map<String, Object>paramsmap = UrlTransform.parseQueryString(para_data);
						if(para_data.length() <= 0){
							url.substring("hyhapp://goods_edit?".length());
						}
						if(paramsmap.containsKey("goods_id")){
							new JsLoadDataInteface(KnowledgeDetailActivity.this).editGoods(
									Integer.parseInt(paramsmap.get("goods_id").toString()));
						}
					}
					if(!urlHandled && (url.startsWith("HYHAPP://store_edit?") || url.startsWith("hyhapp://store_edit?")) ){
						urlHandled = true;
						final String para_data = url.substring("HYHAPP://store_edit?".length());
						Map<String, Object>paramsmap = UrlTransform.parseQueryString(para_data);
						if(para_data.length() <= 0){
							url.substring("hyhapp://store_edit?".length());
						}
						if(paramsmap.containsKey("id")){
							new JsLoadDataInteface(KnowledgeDetailActivity.this).editShop(
									Integer.parseInt(paramsmap.get("id").toString()));
						}
					}
					
					if(!urlHandled && (url.startsWith("HYHAPP://goods_detail?") || url.startsWith("hyhapp://goods_detail?")) ){
						urlHandled = true;
						final String para_data = url.substring("HYHAPP://goods_detail?".length());
						Map<String, Object> paramsmap = UrlTransform.parseQueryString(para_data);
						if(para_data.length() <= 0){
							url.substring("hyhapp://goods_detail?".length());
						}
						if(paramsmap.containsKey("uid")
								&& paramsmap.containsKey("goods_id")){
							new JsLoadDataInteface(KnowledgeDetailActivity.this).goodsDetail(
									Integer.parseInt(paramsmap.get("uid").toString()),
									Integer.parseInt(paramsmap.get("goods_id").toString())
									);
						}
					}
					
					if(!urlHandled && (url.startsWith("HYHAPP://hyhwindow") || url.startsWith("hyhapp://hyhwindow"))){
						urlHandled = true;
						new JsLoadDataInteface(KnowledgeDetailActivity.this).openHome();
					}
					
					if(!urlHandled && (url.startsWith("HYHAPP://closewindow") || url.startsWith("hyhapp://closewindow"))){
						urlHandled = true;
						new JsLoadDataInteface(KnowledgeDetailActivity.this).closeWindow();
					}
					
					if(!urlHandled && (url.startsWith("HYHAPP://contentshare?") || url.startsWith("hyhapp://contentshare?"))){
						urlHandled = true;
						final String para_data = url.substring("HYHAPP://contentshare?".length());
						Map<String, Object> paramsmap = UrlTransform.parseQueryString(para_data.length() > 0?para_data:url.substring("hyhapp://contentshare?".length()));
						if(paramsmap.containsKey("title")
								&& paramsmap.containsKey("image_url")
								&& paramsmap.containsKey("url")
								&& paramsmap.containsKey("intro")){
						
								String title = paramsmap.get("title") != null?paramsmap.get("title").toString():"店铺商品分享";
								String litPic = paramsmap.get("image_url") != null?paramsmap.get("image_url").toString():"";
								String targetUrl = paramsmap.get("url") != null?paramsmap.get("url").toString():"";
								String intro = paramsmap.get("intro").toString() != null?paramsmap.get("intro").toString():"【分享】";
								Object price = paramsmap.get("price");
								new JsLoadDataInteface(KnowledgeDetailActivity.this).share(title, litPic, targetUrl, intro,price);
						}
					}
					
					if(!urlHandled && (url.startsWith("HYHAPP://tel?phone=") || url.startsWith("hyhapp://tel?phone="))){
						urlHandled = true;
						
						String mobile = null;
						try{
							mobile = url.substring(url.indexOf("phone=")+"phone=".length());
						}catch (Exception e) {
							e.printStackTrace();
						}
						try{
							mobile = URLDecoder.decode(mobile,"utf-8");
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						mobile = mobile!= null ? mobile.replaceAll("-","") : "";
						mobile = mobile.replaceAll(" ","");
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + mobile));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					
					if(!urlHandled && url.startsWith("sms:")){
						urlHandled = true;
						int queryIndex = url.indexOf("?");
	        			String number = url.substring(url.indexOf("sms:")+"sms:".length(),queryIndex >= 0 ? queryIndex : url.length());
	        			int bodyIndex = url.indexOf("body=");
	        			String body = bodyIndex >= 0 ? url.substring(bodyIndex+"body=".length()) : "";
	        			try {
							body = URLDecoder.decode(body,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						Uri uri = Uri.parse("smsto:"+number);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						intent.putExtra("sms_body", TextUtils.isEmpty(body)?"":body);
						startActivityForResult(intent,20);
        			}
					
					if(!urlHandled && (url.startsWith("HYHAPP://postercode?img=") || url.startsWith("hyhapp://postercode?img="))){
						urlHandled = true;
						String picUrl = url.substring("HYHAPP://postercode?img=".length());
						if(picUrl.length() <= 0){
							picUrl = url.substring("hyhapp://postercode?img=".length());
						}
						if(!TextUtils.isEmpty(picUrl)){
							try{
								picUrl = URLDecoder.decode(picUrl,"utf-8");
							}catch (Exception e) {
								e.printStackTrace();
							}
							// This hook is already on the UI thread, so the dialog is shown
							// directly.
							showSaveImageDialog(picUrl);
						}
					}
					
					if(!urlHandled && (url.startsWith("HYHAPP://takeit") || url.startsWith("hyhapp://takeit"))){
						urlHandled = true;
						DrabenoAlertDialog.closeDialog();
						startActivity(new Intent(KnowledgeDetailActivity.this, MyWalletActivity.class));
					}
					
					// Same login detection as in shouldInterceptRequest; stopLoading is called
					// directly because this hook runs on the UI thread.
					if(!urlHandled){
						String requestRegUrl = HttpUtil.buildServiceUrl("home/index/login");
						if (url.contains(requestRegUrl)) { 
							urlHandled = true;
							try{
								webView.stopLoading();
							}catch(Exception e){
								e.printStackTrace();
							}
							
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(reloginDialog != null)
										reloginDialog.dismiss();
									reloginDialog = new YMDialog2(KnowledgeDetailActivity.this)
                					.setTitle("提示")
                					.setMessage("很久没有登录了，重新登录")
                					.setConfirmText("确定")
                					.setOnConfirmListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											reloginDialog.dismiss();
											KnowledgeDetailActivity.this.finish();
											KnowledgeDetailActivity.this.exitApp();
										}
									});
								}
							});
						}
					}
					
					// Example: urlHandled is false on entry and a tel link sets it. The method
					// returns true, so WebView does not load the link, and the flag is cleared for
					// the next link. If the flag was already true on entry, nothing here acted and
					// the default result applies.
					if(!handledBefore && urlHandled){
						urlHandled = false;
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			
			// Progress is routed through progressHandler, and titles are shortened for the top
			// bar.
			webView.setWebChromeClient(new WebChomeClientImpl() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// arg1 and arg2 both carry the percentage; handleMessage reads only arg1.
					progressHandler.obtainMessage(progressWhat, newProgress, newProgress).sendToTarget();
				}
				
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					// Titles longer than 8 characters are cut. A 12-character title, for example,
					// shows its first 8 followed by .... The full title, or null, is kept in
					// pageTitle for onPageFinished to cache.
					if (title != null && title.length() > 8) {
						briefView.setText(title.substring(0, 8) + "...");
					} else if(title != null){
						briefView.setText(title);
					}else{
						briefView.setText(defaultTitle);
					}
					pageTitle = title;
				}
			});
			// The CSS block is simply prepended to the HTML; no html or head wrapper is added.
			String content = cssStyle + htmlContent;
			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		} else {
			Toast.makeText(this, getText(R.string.load_fail), Toast.LENGTH_SHORT).show();
			// The progress bar is hidden because nothing will load.
			progressBar.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			DrabenoAlertDialog.closeDialog();
			errorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			briefView.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			chatButton.setVisibility(View.GONE);
		}
		Util.loadUserSession(this);
	}
	
	/**
	 * Parses uid as a long; an empty or non-numeric value toasts unfind_chat_user. The friend is
	 * looked up in the local Friend table by fid, and if a row is found the first one opens a chat
	 * directly. Otherwise the server is asked, and the chat opens when it answers or a toast shows
	 * on failure.
	 */
	final void startChatByUid(String uid){ 
		Long fid = null;
		if(!TextUtils.isEmpty(uid)){
			try{
				fid = Long.valueOf(uid);
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		if(fid != null){
			
			DrabenoDBHelper<Friend> dbh = null;
			ArrayList<Friend> friends = null;
			try{
				dbh = new DrabenoDBHelper<Friend>(Friend.class);
				// A query error is printed and leaves friends null, which sends the lookup to the
				// server.
				friends = dbh.query("fid="+fid.longValue(), 0, ""); 
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (dbh != null) {
					try {
						// The helper is closed in finally whether or not the query succeeded.
						dbh.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			if(friends != null && friends.size() > 0){
				if(this != null && !this.isFinishing()){
					Friend friend0 = friends.get(0);
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("identify", String.valueOf(friend0.fid));
					intent.putExtra("username", FieldVal.value(friend0.notes).equals("")?
									 (FieldVal.value(friend0.nickname).equals("")?FieldVal.value(friend0.username):FieldVal.value(friend0.nickname))	
									:friend0.notes);
					intent.putExtra("head", FieldVal.value(friend0.head));
					intent.putExtra("isfriend", friend0.isfriend);
					intent.putExtra("isbusiness", friend0.isbusiness);
					intent.putExtra("type",TIMConversationType.C2C);
					intent.putExtra("shareShop",false);
					startActivity(intent);
				}
				// The list is cleared whether or not the chat was opened.
				friends.clear();
			}else{
				UserManager.getInstance().getFriendInfo(fid.longValue(), new OnAsynGetOneListener() {
					@Override
					public void OnAsynRequestFail(String code, String message) {
						if (KnowledgeDetailActivity.this == null || KnowledgeDetailActivity.this.isFinishing()) {
							return;
						}
						Toast.makeText(KnowledgeDetailActivity.this, KnowledgeDetailActivity.this.getText(R.string.unfind_chat_user), Toast.LENGTH_SHORT).show();
					}
					@Override
					public void OnGetOneDone(DrabenoEntity_I result) {
						if (KnowledgeDetailActivity.this == null || KnowledgeDetailActivity.this.isFinishing()) {
							return;
						}
						
						Friend friend = (Friend) result;
						Intent intent = new Intent(KnowledgeDetailActivity.this, ChatActivity.class);
						intent.putExtra("identify", String.valueOf(friend.fid));
						intent.putExtra("username", FieldVal.value(friend.notes).equals("")?
										(FieldVal.value(friend.nickname).equals("")?FieldVal.value(friend.username):FieldVal.value(friend.nickname))	
									:friend.notes);
						// Unlike the local path, head is passed here without FieldVal.value.
						intent.putExtra("head", friend.head);
						intent.putExtra("isfriend", friend.isfriend);
						intent.putExtra("isbusiness", friend.isbusiness);
						intent.putExtra("type",TIMConversationType.C2C);
						intent.putExtra("shareShop",false);
						KnowledgeDetailActivity.this.startActivity(intent);
					}
				});
			}
		}else{
	         Toast.makeText(this, this.getText(R.string.unfind_chat_user), Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Opens a chat with friendUid that sends message straight away, with msgType set to shareType
	 * and goBuy set to shareToChat. The offline toast is posted through runOnUiThread. A uid of 0
	 * or less toasts unfind_chat_user; otherwise the local Friend table is tried before the
	 * server.
	 */
	final void startChat(long friendUid,String message,int shareType,boolean shareToChat){
		
		ArrayList<Friend> lstFriend = null;
		DrabenoDBHelper<Friend> dbh = null;
		if(!NetUtil.isNetworkAvailable()){
			if (this != null && !this.isFinishing()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(KnowledgeDetailActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
						DrabenoAlertDialog.closeDialog();
					} 
				});
			}
			// Returns before any lookup when offline.
			return;
		}
		if(friendUid > 0){
			try{
				dbh = new DrabenoDBHelper<Friend>(Friend.class);
				lstFriend = dbh.query("fid="+friendUid, 0, "");
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (dbh != null) {
					try {
						dbh.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			// A local row wins; the server is asked only when the query failed or found nothing.
			if(lstFriend != null && lstFriend.size() > 0){
				if(this != null && !this.isFinishing()){
					Friend friend = lstFriend.get(0);
					
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("identify", String.valueOf(friend.fid));
					intent.putExtra("username", FieldVal.value(friend.notes).equals("")?
											(FieldVal.value(friend.nickname).equals("")?FieldVal.value(friend.username):FieldVal.value(friend.nickname))
										:friend.notes);
					intent.putExtra("head", FieldVal.value(friend.head));
					intent.putExtra("isfriend", friend.isfriend);
					intent.putExtra("isbusiness", friend.isbusiness);
					intent.putExtra("isSend", true);
					intent.putExtra("messageContent",message);
					intent.putExtra("msgType", shareType);
					intent.putExtra("goBuy",shareToChat);
					intent.putExtra("shareShop",false);
					intent.putExtra("type",TIMConversationType.C2C);
					startActivity(intent);
				}
				lstFriend.clear();
			}else{
				UserManager.getInstance().getFriendInfo(friendUid, new OnAsynGetOneListener() {
					@Override
					public void OnAsynRequestFail(String code, String errorMessage) {
						if (KnowledgeDetailActivity.this == null || KnowledgeDetailActivity.this.isFinishing()) {
							return;
						}
						Toast.makeText(KnowledgeDetailActivity.this, KnowledgeDetailActivity.this.getText(R.string.unfind_chat_user), Toast.LENGTH_SHORT).show();
					}
					@Override
					public void OnGetOneDone(DrabenoEntity_I result) {
						if (KnowledgeDetailActivity.this == null || KnowledgeDetailActivity.this.isFinishing()) {
							return;
						}
						
						Friend friend = (Friend) result;
						Intent intent = new Intent(KnowledgeDetailActivity.this, ChatActivity.class);
						intent.putExtra("identify", String.valueOf(friend.fid));
						intent.putExtra("username", FieldVal.value(friend.notes).equals("")?
									(FieldVal.value(friend.nickname).equals("")?FieldVal.value(friend.username):FieldVal.value(friend.nickname))	
									:friend.notes);
						intent.putExtra("head", FieldVal.value(friend.head));
						intent.putExtra("isfriend", friend.isfriend);
						intent.putExtra("isbusiness", friend.isbusiness);
						intent.putExtra("isSend", true);
						intent.putExtra("messageContent",message); intent.putExtra("msgType", shareType);
						intent.putExtra("goBuy",shareToChat);
						intent.putExtra("shareShop",false);
						intent.putExtra("type",TIMConversationType.C2C);
						startActivity(intent);
					}
				});
			}
		}else{
	         Toast.makeText(this, this.getText(R.string.unfind_chat_user), Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Receives progress messages from onProgressChanged on the thread that built the activity. A
	 * value of 100 hides the bar, and any other value shows it at that progress. Returning false
	 * also lets the Handler's own handleMessage run.
	 */
	Handler progressHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case progressWhat:
				int progressValue = msg.arg1;
				if(progressValue==100){
					progressBar.setVisibility(View.GONE);
					Log.e("KnowledgeDetailActivity", "100了");
				}else{
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progressValue);
				}
				
				break;
			default:
				break;
			}
			
			return false;
		}
	});
	
	/**
	 * URLs that finished loading, in order of first visit with the oldest at index 0; the back
	 * button removes from the front.
	 */
	ArrayList<String> backUrls = new ArrayList<String>();
	/**
	 * URLs already taken off backUrls by the back button; onPageFinished never re-adds a URL found
	 * here.
	 */
	ArrayList<String> forwardUrls = new ArrayList<String>();
	/**
	 * Latest title from onReceivedTitle, or the brief extra before any title arrives;
	 * onPageFinished caches it per URL.
	 */
	String pageTitle = "";
	/**
	 * The brief extra, or empty; shown whenever the injected page is restored.
	 */
	String defaultTitle = "";
	/**
	 * Set by onPageStarted: false for about:blank, true for any other URL.
	 */
	boolean showingContent = true;
	
	/**
	 * Maps each finished URL to the title shown for it, with about:blank mapped to defaultTitle.
	 * It is cleared whenever the injected page is rebuilt and in onDestroy.
	 */
	HashMap<String,String> titleCache = new HashMap<String,String>();
}

/*
 * Shows one nearby activity's details and lets the user share it, chat with its organizer, open
 * its location on a map, list participants, and sign up or cancel. onCreate reads the current user
 * and the "ACTIVITY_ID" extra and registers BaomingReceiver. It then calls loadDetail, which
 * fetches the activity asynchronously, stores it in the activity field and calls bindViews to fill
 * the views. Apart from the back button, every click listener is attached in bindViews, so the
 * handlers only run once that field is set. Sign-up and cancellation broadcasts both make the
 * receiver call loadDetail again, so the page refreshes after either; the receiver is unregistered
 * in onDestroy.
 */
package com.caltevel.www.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.NearManager;
import com.drabeno.util.CircleImageUtil;
import com.drabeno.util.NetUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.NearActivities;
import com.caltevel.www.map.MapActivity;
import com.caltevel.www.user.ShareSlidePopupActivity;
import com.caltevel.www.utils.CUtil;
import com.caltevel.www.widget.ActivityCommon;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.utils.KeyConstant;

import org.apache.http.Header;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 活动详情activity
 */
public class ActiveDetailActivity extends DrabenoActivity implements
		View.OnClickListener {
	private ImageView coverImage; // 活动封面图
	private TextView titleText; // 活动标题
	private TextView joinedCountText; // 已经参加的人数
	private TextView totalNumText; // 总数
	private ImageView picImage; // 活动logo图
	private TextView addressText; // 活动地址
	private RelativeLayout chatLayout; // 聊一聊
	private RelativeLayout shareLayout;
	private TextView timeText; // 活动时间
	private WebView contentWebView; // 活动内容
	private TextView joinerCountText; // 参与人数
	private LinearLayout avatarsLayout; // 参与者头像展示布局
	private Button signUpButton; // 报名按钮
	private ImageView statusImage; // 活动的状态
	private TextView nicknameText; // 活动发起人名称
	private LinearLayout joinerListLayout;
	private User currentUser;
	/**
	 * Holds the last loaded detail. It is replaced on each successful loadDetail callback and read
	 * by bindViews and every click handler.
	 */
	NearActivities activity;
	/**
	 * Comes from the "ACTIVITY_ID" extra, -1 if absent, and is sent as the "id" request parameter.
	 */
	private long activityId;
	
	private BaomingReceiver receiver;
	private IntentFilter filter;
	/**
	 * 加载活动详情
	 */
	final void loadDetail() {
		// The loading dialog is closed in both the success and the failure callback.
		DrabenoAlertDialog.loadDialog(ActiveDetailActivity.this);
		RequestParams param = new RequestParams();
		param.put("id", activityId);
		NearManager.getInstance().getActivityDetail(param,
				new DrabenoManager_I.OnAsynGetOneListener() {
					public void OnGetOneDone(DrabenoEntity_I result) {
						DrabenoAlertDialog.closeDialog();
						activity = (NearActivities) result;
						bindViews();
					}
					// On failure only the dialog closes; views bound by an earlier load keep their
					// old data.
					public void OnAsynRequestFail(String error, String errorCode) {
						DrabenoAlertDialog.closeDialog();
					}
				});
	}

	/**
	 * Views are looked up again on every call because loadDetail reruns after each sign-up
	 * broadcast, and each run rebinds all text, images and listeners from the new data.
	 */
	final void bindViews() {
		coverImage = (ImageView) findViewById(R.id.activity_cover_img);
		Picasso.with(this).load(activity.pic).into(coverImage);
		titleText = (TextView) findViewById(R.id.title);
		joinedCountText = (TextView) findViewById(R.id.joined_count);
		totalNumText = (TextView) findViewById(R.id.total_num);
		picImage = (ImageView) findViewById(R.id.pic_image);
		shareLayout = (RelativeLayout) findViewById(R.id.share_layout);
		chatLayout = (RelativeLayout) findViewById(R.id.chat_layout);
		addressText = (TextView) findViewById(R.id.address);
		timeText = (TextView) findViewById(R.id.time);
		contentWebView = (WebView) findViewById(R.id.content_wv);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		statusImage = (ImageView) findViewById(R.id.status_image);
		joinerCountText = (TextView) findViewById(R.id.joiner_count);
		// 参与者头像布局
		avatarsLayout = (LinearLayout) findViewById(R.id.avatars_layout);
		// 显示参与者列表的整体布局
		joinerListLayout = (LinearLayout) findViewById(R.id.joiner_list_layout);
		joinerListLayout.setOnClickListener(this);
		// 发起者昵称
		nicknameText = (TextView) findViewById(R.id.nickname);
		// For anyone other than the organizer, the label comes from status and the remaining
		// places num minus baomingrenshu. For example, num 30 and baomingrenshu 12 give
		// 报名(剩余名额18).
		signUpButton = (Button) findViewById(R.id.signup_btn);
		// 若当前用户是活动的发起者，将报名按钮设置为不能点击状态
		if (activity.uid == currentUser.id) {
			// The organizer gets a grey, disabled button that only shows the sign-up count, e.g.
			// 已报名(12人), so they cannot sign up for their own activity.
			signUpButton.setBackgroundColor(Color.GRAY);
			signUpButton.setText("已报名(" + activity.baomingrenshu + "人)");
			signUpButton.setEnabled(false);
		} else {
			// 首先判断活动的状态 0为未报名 1为已报名
			signUpButton.setText((activity.status == 1) ? "取消报名" : "报名(剩余名额"
					+ (activity.num - activity.baomingrenshu) + ")");
		}
		findViewById(R.id.send_activity_btn).setOnClickListener(this);
		signUpButton.setOnClickListener(this);
		if (activity != null) {
			titleText.setText(activity.title);
			joinedCountText
					.setText(FieldVal.value(activity.baomingrenshu + ""));
			totalNumText.setText(FieldVal.value(activity.num + ""));
			addressText.setText(FieldVal.value(activity.address));
			Picasso.with(this).load(activity.pic).config(Bitmap.Config.RGB_565)
					.into(picImage);
			// 活动时间：
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH:mm");
			// start_time and end_time are in seconds, so they are multiplied by 1000 to get
			// milliseconds for Date; the long literal keeps the product from overflowing int.
			String startTime = sdf.format(new Date(activity.start_time * 1000L));
			String endTime = sdf.format(new Date(activity.end_time * 1000L));
			String time = startTime + " - " + endTime;
			// 判断此时的状态
			if (activity.start_time * (long) 1000 > System
					.currentTimeMillis()) {
				// Status compares now with start and end. Before start gives this image, strictly
				// between start and end gives the in-progress image, and anything else, including
				// now exactly equal to start, gives the ended image.
				statusImage.setImageResource(R.drawable.status_jjks);
			} else if (activity.start_time * (long) 1000 < System
					.currentTimeMillis()
					&& activity.end_time * (long) 1000 > System
							.currentTimeMillis()) {
				statusImage.setImageResource(R.drawable.status_jxz);
			} else {
				statusImage.setImageResource(R.drawable.status_jsjs);
			}
			timeText.setText(time);
			shareLayout.setOnClickListener(this);
			chatLayout.setOnClickListener(this);
			addressText.setOnClickListener(this);
			// The content is an HTML string rendered with a null base URL, in a WebView that has
			// JavaScript enabled above.
			contentWebView.loadDataWithBaseURL(null, activity.content,
					"text/html", "UTF-8", null);
			// 设置昵称
			nicknameText.setText(FieldVal.value(activity.nickname));
			// 设置参与人数
			joinerCountText
					.setText(FieldVal.value(activity.baomingrenshu + "") + "人");
			// 加载参与者头像
			avatarsLayout.removeAllViews();
			// The row was cleared just before this, so a reload does not append duplicates. At
			// most five avatars are added, each 44dp square with a 10dp left gap, e.g. seven
			// participants still give five images.
			if (activity.userinfo != null && activity.userinfo.size() > 0) {
				avatarsLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < ((activity.userinfo.size() > 5) ? 5
						: activity.userinfo.size()); i++) {
					ImageView avatarImage = new ImageView(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							CUtil.dip2px(this, 44),
							CUtil.dip2px(this, 44));
					lp.setMargins(CUtil.dip2px(this, 10), 0, 0, 0);
					avatarImage.setLayoutParams(lp);
					avatarImage.setBackgroundColor(Color.WHITE);
					avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
					// Each userinfo entry is used directly as the image URL and drawn through the
					// circle transform.
					String head = activity.userinfo.get(i);
					Picasso.with(this).load(head)
							.transform(new CircleImageUtil())
							.into(avatarImage);
					avatarsLayout.addView(avatarImage);
				}
			}
		}
	}

	private void cancelSignUp() {
		// end_time is in seconds. Once it has passed, cancelling is refused locally and no request
		// is sent.
		if (activity.end_time * (long) 1000 < System.currentTimeMillis()) {
			Toast("活动已结束，无法取消");
		} else {
			// 取消报名接口
			if (!NetUtil.isNetworkAvailable()) {
				Toast(getResources().getString(R.string.network_not_available));
				return;
			}
			RequestParams params = new RequestParams();
			params.put("id", activity.id);
			HttpUtil.getWithAuth("api/Activity/getcancelsigh", true,
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// A non-200 status in the success callback gets the generic failure
							// toast; JSON errors below are only logged.
							if (statusCode == 200) {
								Response result = new Response(new String(
										responseBody));
								try {
									JSONObject dataJson = result.getJSONObject();
									if (dataJson.has("state")
											&& dataJson.getInt("state") == 1) {
										// After state 1, the broadcast reaches this screen's own
										// BaomingReceiver, which reloads the detail so the button
										// label follows the new status.
										Toast(dataJson
												.getString("msg"));
										// 取消报名成功后 发送广播 更新数据
										sendBroadcast(new Intent(
												KeyConstant.ACTIVITY_CANCLE_BAOMING));
									} else {
										Toast(dataJson
												.getString("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast(getResources().getString(
										R.string.request_failed));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody,
								Throwable error) {
							Toast(getResources().getString(
									R.string.request_failed));
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_top_bar_left:
			finish();
			break;
		case R.id.share_layout:
			Intent shareIntent = new Intent(ActiveDetailActivity.this,
					ShareSlidePopupActivity.class);
			shareIntent.putExtra("title", activity.title);
			shareIntent.putExtra("litpic", activity.pic);
			shareIntent.putExtra("hyh_share_tab", false);
			shareIntent.putExtra("app_download_url", activity.shareurl);
			startActivity(shareIntent);
			overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_bottom);
			break;
		case R.id.chat_layout:
			// 需判断是否是自己 是自己则不能聊天
			if (activity.uid == currentUser.id) {
				Toast("不能和自己聊天！");
			} else {
				Intent intent = new Intent(this, ChatActivity.class);
				// 接收者的id
				intent.putExtra("identify", activity.uid + "");
				intent.putExtra("username", activity.nickname);
				// 把接收者的头像带过去
				intent.putExtra("head", activity.head);
				// Opens a one-to-one (C2C) conversation keyed by the organizer's uid as a string,
				// with their nickname and avatar passed along for display.
				intent.putExtra("type", TIMConversationType.C2C);
				startActivity(intent);
			}
			break;
		case R.id.address:
			Intent intent = new Intent(this, MapActivity.class);
			// 传递地址
			intent.putExtra("locationAddress", activity.address);
			// 传递经纬度
			intent.putExtra("latitude", activity.latitude);
			intent.putExtra("longitude", activity.longitude);
			startActivity(intent);
			// 设置从底部滑出动画
			overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_bottom);
			break;
		case R.id.joiner_list_layout:
			// 需传递的数据 : 活动的id ; 活动发起人的id
			Intent intent11 = new Intent(this, JoinerListActivity.class);
			// The participant list needs both the activity id and the organizer's uid.
			intent11.putExtra("activity_id", activity.id);
			intent11.putExtra("uid", activity.uid);
			startActivity(intent11);
			break;
		case R.id.send_activity_btn:
			ActivityCommon.openUserPage(activity.uid, this);
			break;
		// Status 1 cancels in place and status 0 opens the sign-up form; other values do nothing.
		// A completed sign-up only shows up here through the ACTIVITY_BAOMING_SUCC broadcast the
		// receiver listens for.
		case R.id.signup_btn:
			/**
			 * 需判断是否已报名还是没有报名
			 */
			if (activity.status == 1) {
				// 取消报名
				cancelSignUp();
			} else if (activity.status == 0) {
				// 进去报名
				Intent intent1 = new Intent(this, BaoMingActivity.class);
				// 活动id
				intent1.putExtra("activity_id", activity.id);
				// 活动发起者id
				intent1.putExtra("creater_id", activity.uid);
				startActivity(intent1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		currentUser = DrabenoService.getInstance().getCurrentUser(getApplicationContext());
		// Registered before the first load so that a broadcast arriving during the request still
		// triggers a reload; it is paired with unregisterReceiver in onDestroy.
		receiver = new BaomingReceiver(this);
		filter = new IntentFilter();
		filter.addAction(KeyConstant.ACTIVITY_BAOMING_SUCC);
		filter.addAction(KeyConstant.ACTIVITY_CANCLE_BAOMING);
		registerReceiver(receiver, filter);
		findViewById(R.id.setting_seekbar).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_tv)).setText("活动详情");
		Button backButton = (Button) findViewById(R.id.base_top_bar_left);
		backButton.setBackgroundResource(R.drawable.nav_btn_back);
		backButton.setOnClickListener(this);
		Intent intent = getIntent();
		// Without a launching intent no request is made and the detail views stay unbound.
		if(intent != null){
			activityId = intent.getLongExtra("ACTIVITY_ID", -1);
			// 加载数据
			loadDetail();
		}
		
	}
	
	/**
	 * Holds its own reference to the screen and handles both actions the same way, by calling
	 * loadDetail again.
	 */
	class BaomingReceiver extends BroadcastReceiver{
		final ActiveDetailActivity activity;
		BaomingReceiver(ActiveDetailActivity activity){
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && KeyConstant.ACTIVITY_BAOMING_SUCC.equals(intent.getAction())){
				activity.loadDetail();
			}
			if(intent != null && KeyConstant.ACTIVITY_CANCLE_BAOMING.equals(intent.getAction())){
				activity.loadDetail();
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must match the registration in onCreate, since a receiver left registered after
		// destruction keeps the activity alive.
		unregisterReceiver(receiver);
	}
}

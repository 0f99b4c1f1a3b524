/*
 * A full-window share chooser activity. onCreate creates the QQ and WeChat SDK clients and fills
 * the grid with five Share entries. It also copies the title, link, image and text from the
 * launching intent into fields that ShareItemClickListener, ShareThumbnailTarget and
 * ShareUiListener read through this owner. The cancel button, back, and any touch the window does
 * not consume all finish with the picker transition. QQ results return through onActivityResult,
 * while WeChat shares start in shareToWechat, which loads the thumbnail before sending.
 */
package com.drabeno.widget;

import com.caltevel.www.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.drabeno.adapter.ShareAdapter;
import com.drabeno.entity.PageList;
import com.drabeno.entity.Share;
import com.drabeno.http.HttpUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class SharePopupWindow extends Activity implements View.OnClickListener {
	private Button cancelButton;
	private GridViewNoScroll shareGrid;
	ShareAdapter adapter;
	public Tencent tencent;
	protected String downloadUrl;
	protected String imageUrl;
	protected String content;
	protected String title;

	/**
	 * An alias of this, used by onCreate and by ShareItemClickListener to close the activity.
	 */
	public SharePopupWindow self = this;

	/**
	 * 微信分享对象
	 */
	IWXAPI wxApi;
	ShareThumbnailTarget thumbnailTarget;
	/**
	 * 微信、朋友圈共享页面缩略图片
	 * 
	 * @param shareType
	 */
	public void shareToWechat(int shareType) {
		// Held in a field: the image loader keeps only a weak reference to its target.
		thumbnailTarget = new ShareThumbnailTarget(this, shareType);
		Picasso.with(this).load(this.imageUrl)
				.into(thumbnailTarget);

	}

	/**
	 * QQ分享类型
	 */
	int requestType = 1;
	/**
	 * A single listener shared by shareToQQ, shareToQzone and onActivityResult.
	 */
	IUiListener qqListener = new ShareUiListener(this);

	/** 接受QQ的Activity结束通知 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes QQ's returned result, together with qqListener, to the Tencent SDK, which then
		// reports completion, cancel or error to it.
		if (tencent != null)
			Tencent.onActivityResultData(requestCode, resultCode, data,
					qqListener);
	};

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.picker_in, R.anim.picker_out);
	}

	@Override
	public void onClick(View v) {
		// Every button, cancel included, just closes the chooser.
		switch (v.getId()) {
		case R.id.cancel_btn:
		default:
			break;
		}
		finish();
		overridePendingTransition(R.anim.picker_in, R.anim.picker_out);
	}

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* qq相关 */
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID" /* APP_ID */,
				this.getApplicationContext());

		/* 微信相关 */
		wxApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID" /* APP_ID */, true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID" /* APP_ID */);

		setContentView(R.layout.layout_share_items);

		shareGrid = (GridViewNoScroll) this.findViewById(R.id.share_items_grid);
		cancelButton = (Button) this.findViewById(R.id.cancel_btn);
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// 设置Layout布局的大小，这里为全屏
		getWindow().setLayout(dm.widthPixels, dm.heightPixels);
		// 注册事件监听
		cancelButton.setOnClickListener(this);

		// The order of list.add sets the grid order, and each tag must match a string compared in
		// ShareItemClickListener; phonemsg reaches its SMS branch only because it matches none of
		// them.
		PageList list = new PageList();
		Share share = new Share();
		/* 微信朋友圈 */
		share = new Share();
		share.name = "微信朋友圈";
		share.drawable = R.drawable.wechat_moments;
		share.tag = "WechatMoments";
		list.add(share);
		/* 微信 */
		share = new Share();
		share.name = "微信好友";
		share.drawable = R.drawable.wechat;
		share.tag = "Wechat";
		list.add(share);
		/* QQ */
		share = new Share();
		share.name = "QQ好友";
		share.drawable = R.drawable.qq_friend;
		share.tag = "QQ";
		list.add(share);
		/* QZone */
		share = new Share();
		share.name = "QQ空间";
		share.drawable = R.drawable.qzone;
		share.tag = "QZone";
		list.add(share);
		/* Phone Msg */
		share = new Share();
		share.name = "手机短信";
		share.drawable = R.drawable.phonemsg;
		share.tag = "phonemsg";
		list.add(share);

		adapter = new ShareAdapter(self);
		shareGrid.setAdapter(adapter);
		adapter.setList(list, false);
		intent = self.getIntent();
		// A missing title, link or text extra becomes an empty string.
		title = intent.hasExtra("title") ? intent.getStringExtra("title") : "";
		downloadUrl = intent.hasExtra("app_download_url") ? intent
				.getStringExtra("app_download_url") : "";
		imageUrl = intent.hasExtra("litpic") ? intent.getStringExtra("litpic")
				: HttpUtil.buildResourceUrl("/Public/image/default.png");
		// A litpic extra that is present but null or empty also falls back to the default image
		// path built by HttpUtil.
		imageUrl = TextUtils.isEmpty(imageUrl) ? HttpUtil
				.buildResourceUrl("/Public/image/default.png") : imageUrl;
		content = intent.hasExtra("content") ? intent
				.getStringExtra("content") : "";
		/* 列表点击回调 */
		shareGrid.setOnItemClickListener(new ShareItemClickListener(this));
	}

	/**
	 * 触摸屏幕事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		overridePendingTransition(R.anim.picker_in, R.anim.picker_out);
		return true;
	}
}

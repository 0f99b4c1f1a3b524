/*
 * A Picasso target that sends a WeChat webpage share once the thumbnail load ends. onBitmapLoaded
 * uses the loaded bitmap, while onBitmapFailed uses the bundled share_logo instead. Both callbacks
 * otherwise build the same request from the owner's downloadUrl, title and content. A scene of 0
 * selects a chat and any other value selects the timeline, so shareToWechat(1) posts to Moments.
 */
package com.drabeno.widget;

import com.caltevel.www.R;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * 加载分享缩略图片回调
 */
class ShareThumbnailTarget implements Target {
	final SharePopupWindow owner;
	private final int scene;

	ShareThumbnailTarget(SharePopupWindow parent, int shareType) {
		this.owner = parent;
		this.scene = shareType;
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = owner.downloadUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = owner.title;
		msg.description = owner.content;
		msg.setThumbImage(BitmapFactory.decodeResource(owner.getResources(),
				R.drawable.share_logo));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Uses the current time in milliseconds, as text, for the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		owner.wxApi.sendReq(req);
	}

	@Override
	public void onBitmapLoaded(final Bitmap bitmap, LoadedFrom arg1) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = owner.downloadUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = owner.title;
		msg.description = owner.content;
		msg.setThumbImage(bitmap);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		owner.wxApi.sendReq(req);
	}

	@Override
	public void onPrepareLoad(Drawable arg0) {
	}

}

/*
 * Handles a tap in the share grid by reading the owner activity's share fields and dispatching on
 * the tapped Share's tag. QQ and QZone send a Bundle through the owner's Tencent instance, with
 * qqListener as the callback. The two WeChat tags start thumbnail loading through shareToWechat
 * with scene 1 or 0. Any other tag opens an SMS composer. The owner must have filled title,
 * downloadUrl, content and imageUrl, as its onCreate does, before a tap.
 */
package com.drabeno.widget;

import com.caltevel.www.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.drabeno.entity.Share;

import java.util.ArrayList;

/**
 * 分享列表点击回调
 */
class ShareItemClickListener implements AdapterView.OnItemClickListener {

	final SharePopupWindow owner;

	ShareItemClickListener(SharePopupWindow parent) {
		this.owner = parent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position whose item is null is ignored.
		Share resolve = (Share) owner.adapter.getItemAt(position);
		if (null != resolve) {
			owner.overridePendingTransition(R.anim.picker_in, R.anim.picker_out);
			if (resolve.tag.equals("QQ")) {
				Bundle params = new Bundle();
				// requestType 5 sends only the image and req_type, with the image under
				// imageLocalUrl instead of imageUrl; other types also include the title, link and
				// summary.
				if (owner.requestType != 5) {
					params.putString("title", owner.title);
					params.putString("targetUrl", owner.downloadUrl);
					params.putString("summary", owner.content);
				}
				String imageUrl = owner.requestType == 5 ? "imageLocalUrl"
						: "imageUrl";
				params.putString(imageUrl, owner.imageUrl);
				params.putInt("req_type", owner.requestType);
				owner.tencent.shareToQQ(owner, params, owner.qqListener);
			} else if (resolve.tag.equals("QZone")) {
				Bundle params = new Bundle();
				params.putInt("req_type", owner.requestType);
				params.putString("title", owner.title);
				params.putString("summary", owner.content);
				params.putString("targetUrl", owner.downloadUrl);
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls.add(owner.imageUrl);
				// QZone takes images as a string list, which here holds the single imageUrl.
				params.putStringArrayList("imageUrl", imageUrls);
				owner.tencent.shareToQzone(owner, params, owner.qqListener);
			} else if (resolve.tag.equals("WechatMoments")) {
				owner.shareToWechat(1);
			} else if (resolve.tag.equals("Wechat")) {
				owner.shareToWechat(0);
			} else {
				// Any unmatched tag, including phonemsg, closes the popup and opens an SMSTO
				// intent whose body is content, a label, then downloadUrl.
				owner.self.finish();
				Uri uri = Uri.parse("smsto:");
				Intent shareIntent = new Intent(Intent.ACTION_SENDTO, uri);
				shareIntent.putExtra("sms_body", new StringBuilder(
						String.valueOf(owner.content)).append(" 分享地址：")
						.append(owner.downloadUrl).toString());
				owner.startActivity(shareIntent);
			}
		}
	}

}

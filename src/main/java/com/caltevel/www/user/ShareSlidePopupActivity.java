/*
 * Adds two entries to SharePopupWindow that use the title, imageUrl, content and downloadUrl
 * fields it fills. Nearby sharing hands them to ShareNearbyActivity. Sending to friends first
 * picks friends with SelectFriendActivity; onActivityResult then shows a confirm dialog, and
 * sendToFriends posts one chat message per friend. Either action closes the sheet when it is done.
 */
package com.caltevel.www.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.caltevel.www.R;
import com.caltevel.www.entity.Contacts;
import com.caltevel.www.more.SelectFriendActivity;
import com.caltevel.www.more.ShareNearbyActivity;
import com.caltevel.www.widget.YMDialogSendFriend;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.widget.SharePopupWindow;
import com.google.gson.JsonObject;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.timchat.model.Message;
import com.tencent.qcloud.timchat.model.ShoutGoodsMessage;
import com.tencent.qcloud.timchat.model.ShoutShopMessage;
import com.tencent.qcloud.timchat.utils.ErrorCodeUtils;

import java.util.ArrayList;

/**
 * Share sheet the web pages, activities and knowledge pages slide up: it reads title,
 * app_download_url, litpic and content from the launching intent, as SharePopupWindow does. Unless
 * hyh_share_tab is false it also shares the page to nearby and sends it to friends in the chat,
 * as a goods card (custom_type 101) or a shop card (otherwise).
 */
public class ShareSlidePopupActivity extends SharePopupWindow {

	/**
	 * Request code of the friend picker; results with any other code go to SharePopupWindow's own
	 * handling.
	 */
	static final int REQUEST_FRIENDS = 1;

	/**
	 * Read from the "custom_type" extra and 0 when absent; 101 picks the goods card, and any other
	 * value picks the shop card.
	 */
	int customType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		customType = getIntent().getIntExtra("custom_type", 0);
		// With hyh_share_tab false the two entries are neither made visible nor given listeners,
		// and the base sheet is left as it is.
		if (!getIntent().getBooleanExtra("hyh_share_tab", true)) {
			return;
		}
		View nearby = findViewById(R.id.rl_share_nearby);
		nearby.setVisibility(View.VISIBLE);
		nearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareSlidePopupActivity.this, ShareNearbyActivity.class);
				intent.putExtra("img_src", imageUrl);
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				intent.putExtra("url", downloadUrl);
				startActivity(intent);
				finish();
			}
		});
		View friend = findViewById(R.id.rl_send_friend);
		friend.setVisibility(View.VISIBLE);
		friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareSlidePopupActivity.this, SelectFriendActivity.class);
				intent.putExtra("from", 0);
				intent.putExtra("title", "选择好友");
				startActivityForResult(intent, REQUEST_FRIENDS);
			}
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_FRIENDS) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// A cancelled pick, or an empty list of friends, sends nothing and leaves the sheet open.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		final ArrayList<Contacts> friends = (ArrayList<Contacts>) data.getSerializableExtra("rData");
		if (friends == null || friends.isEmpty()) {
			return;
		}
		final YMDialogSendFriend dialog = new YMDialogSendFriend(this).loadImage(imageUrl).setMessage(content);
		dialog.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming sends to all the chosen friends and then closes the sheet; the left
				// button only closes the dialog and leaves the sheet open.
				dialog.dismiss();
				sendToFriends(friends);
				finish();
			}
		});
	}

	/** Sends each friend the page as the card of its custom_type. */
	void sendToFriends(ArrayList<Contacts> friends) {
		// One payload is built and shared by every message: body holds title, thumb, desc and url,
		// and custom_type is 101 for goods and 105 for every other type, so 0 and 102 both become
		// 105.
		JsonObject body = new JsonObject();
		body.addProperty("title", title);
		body.addProperty("thumb", imageUrl);
		body.addProperty("desc", content);
		body.addProperty("url", downloadUrl);
		JsonObject share = new JsonObject();
		share.add("body", body);
		share.addProperty("custom_type", customType == 101 ? 101 : 105);
		User user = DrabenoService.getInstance().getCurrentUser(this);
		for (Contacts friend : friends) {
			Message message = customType == 101 ? new ShoutGoodsMessage(this, user, share.toString())
					: new ShoutShopMessage(this, user, share.toString());
			// Each friend gets a one-to-one conversation keyed by the friend's id as text; the
			// sends run asynchronously and independently, so one failure does not stop the others.
			TIMManager.getInstance().getConversation(TIMConversationType.C2C, String.valueOf(friend.id))
					.sendMessage(message.getMessage(), new TIMValueCallBack<TIMMessage>() {
						@Override
						public void onError(int code, String desc) {
							// A failed send is reported through ErrorCodeUtils with its code and
							// description; a successful one needs no action.
							ErrorCodeUtils.getErrorCodeCause(ShareSlidePopupActivity.this, code, desc);
						}

						@Override
						public void onSuccess(TIMMessage sent) {
						}
					});
		}
	}
}

package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.more.SelectFriendActivity;
import com.caltevel.www.more.ShareNearbyActivity;
import com.caltevel.www.nearby.ActiveDetailActivity;
import com.drabeno.entity.User;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.BackendTestCase;
import backend.NearApi;

public class ShareSlidePopupActivityTest extends BackendTestCase {

	/** The sheet a web page's share link opens, with the extras the page passes. */
	private ShareSlidePopupActivity sheetOfPage(String link) {
		MapEntity map = new MapEntity();
		// An empty map is set so the page receives a MapEntity whose map is present rather than
		// null.
		map.setMap(new HashMap<String, Object>());
		Bundle bundle = new Bundle();
		bundle.putString("url", "test.page/goods");
		bundle.putSerializable("map", map);
		WebPageV2Activity page = Robolectric.buildActivity(WebPageV2Activity.class, new Intent().putExtras(bundle)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.mywebview);
		// The link goes straight to the page's WebViewClient, the path a followed link takes. Its
		// query carries title, image_url, url and intro, all percent-encoded; the caller's link is
		// inserted as given, so it must already be encoded.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hyhapp://contentshare?title=%E9%B2%9C%E9%B1%BC"
				+ "&image_url=http%3A%2F%2Fimg.test%2Ffish.jpg&url=" + link + "&intro=%E3%80%90%E5%88%86%E4%BA%AB%E3%80%91");
		// The share sheet must be the next activity the page starts.
		Intent share = shadowOf(page).getNextStartedActivity();
		return Robolectric.buildActivity(ShareSlidePopupActivity.class, share).setup().get();
	}

	@Test
	public void aPageSharedToNearbyIsPostedWithItsLink() throws Exception {
		register("13800022001", "secret1");
		NearApi.addPubRange(server, 3000, "3公里", "", 1, false);
		ShareSlidePopupActivity sheet = sheetOfPage("http%3A%2F%2Fshop.test%2Fgoods_id%2F5");
		sheet.findViewById(R.id.rl_share_nearby).performClick();
		Intent next = shadowOf(sheet).getNextStartedActivity();
		assertEquals(ShareNearbyActivity.class.getName(), next.getComponent().getClassName());

		ShareNearbyActivity nearby = Robolectric.buildActivity(ShareNearbyActivity.class, next).setup().get();
		assertEquals("鲜鱼", ((TextView) nearby.findViewById(R.id.share_text_title)).getText().toString());
		nearby.findViewById(R.id.share_btn_commit).performClick();
		// Submitting posts to the server and closes the form, so once isFinishing holds the test
		// expects the near_msg row to exist.
		await(nearby::isFinishing);
		Map<String, Object> post = server.store().table("near_msg").all().get(0);
		// share_pageinfo is stored as JSON text. Its url and imageurl must come out decoded from
		// the encoded link.
		JSONObject page = new JSONObject(String.valueOf(post.get("share_pageinfo")));
		assertEquals("http://shop.test/goods_id/5", page.getString("url"));
		assertEquals("http://img.test/fish.jpg", page.getString("imageurl"));
	}

	@Test
	public void aPageSentToAFriendShowsInTheFriendsChat() {
		User friend = register("13800022002", "secret1");
		User me = register("13800022003", "secret1");
		// The sender's SDK login and the friendship are set up before the sheet opens, so the
		// picker has exactly one friend to list.
		TIMManager.getInstance().login(String.valueOf(me.id), "sig", (TIMCallBack) null);
		TIMAddFriendRequest request = new TIMAddFriendRequest();
		request.setIdentifier(String.valueOf(friend.id));
		TIMFriendshipManager.getInstance().addFriend(Collections.singletonList(request), null);

		ShareSlidePopupActivity sheet = sheetOfPage("http%3A%2F%2Fshop.test%2Fgoods_id%2F5");
		sheet.findViewById(R.id.rl_send_friend).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(sheet).getNextStartedActivityForResult();
		assertEquals(SelectFriendActivity.class.getName(), pick.intent.getComponent().getClassName());
		SelectFriendActivity picker = Robolectric.buildActivity(SelectFriendActivity.class, pick.intent).setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.sf_list);
		// The picker's adapter is a HeaderViewListAdapter. The inner adapter's count is awaited
		// because the friend list arrives asynchronously.
		await(() -> rows.getAdapter() != null && ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 1);
		ListAdapter friends = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		((CheckBox) friends.getView(0, null, rows).findViewById(R.id.checkboxListContacter)).performClick();
		picker.findViewById(R.id.btn_rightbtn).performClick();
		// Robolectric does not route results between activities, so the picker's result code and
		// intent are handed back to the sheet by hand.
		shadowOf(sheet).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn);
		// The confirm dialog must show the link's intro as its message.
		assertEquals("【分享】", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessageTextView)).getText().toString());
		confirm.performClick();

		// Logging in as the friend and opening the C2C chat with the sender checks the message
		// from the receiving side. There must be one entry whose card title is the page title.
		TIMManager.getInstance().login(String.valueOf(friend.id), "sig", (TIMCallBack) null);
		Intent open = new Intent().putExtra("identify", String.valueOf(me.id)).putExtra("type", TIMConversationType.C2C);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals(1, list.getAdapter().getCount());
		View card = ((ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.leftMessage)).getChildAt(0);
		assertEquals("鲜鱼", ((TextView) card.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void anActivitysSheetHasNoNearbyOrFriendItem() {
		User organiser = register("13800022004", "secret1");
		// Times are in seconds. The activity starts one hour from now and ends two hours from now.
		long now = System.currentTimeMillis() / 1000;
		long id = NearApi.addActivity(server, organiser.id, "周末骑行", "http://img.test/ride.jpg", "<p>一起骑车</p>", now + 3600,
				now + 7200, "西湖", 30.25, 120.15, 10);
		ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class,
				new Intent().putExtra("ACTIVITY_ID", id)).setup().get();
		// The detail loads from the server, so the test waits for the title before clicking share.
		await(() -> "周末骑行".equals(((TextView) detail.findViewById(R.id.title)).getText().toString()));
		detail.findViewById(R.id.share_layout).performClick();
		Activity sheet = Robolectric.buildActivity(ShareSlidePopupActivity.class, shadowOf(detail).getNextStartedActivity())
				.setup().get();
		assertEquals(View.GONE, sheet.findViewById(R.id.rl_share_nearby).getVisibility());
		assertEquals(View.GONE, sheet.findViewById(R.id.rl_send_friend).getVisibility());
	}
}

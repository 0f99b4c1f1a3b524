/*
 * Receives the result of an asynchronous lookup of one government notice. On success it clears the
 * notice's unread flag and opens NoticeDetailActivity with the notice's content and derived
 * labels. When no entity or an error comes back, it shows a toast instead. Both callbacks first
 * close the shared loading dialog and then stop if the screen is null or finishing.
 */
package com.caltevel.www;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.caltevel.www.entity.GovNoticeDetail;
import com.caltevel.www.gov.ap.NoticeDetailActivity;

class ZhuyeActivity$26 implements OnAsynGetOneListener {
	/**
	 * Id the lookup asked for; it is used only when no entity comes back, since the found branch
	 * uses the entity's own gn_id.
	 */
	private final long noticeId;

	ZhuyeActivity$26(final ZhuyeActivity activity, final long noticeId) {
		this.activity = activity;
		this.noticeId = noticeId;
	}

	@Override
	public void OnAsynRequestFail(String code, String msg) {
		DrabenoAlertDialog.closeDialog();
		if (activity != null && !activity.isFinishing()) {
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void OnGetOneDone(DrabenoEntity_I o) {
		DrabenoAlertDialog.closeDialog();
		if (activity != null && !activity.isFinishing()) {
			if (o != null) {
				// The cast requires the lookup to deliver a GovNoticeDetail; any other entity type
				// throws ClassCastException here.
				GovNoticeDetail notice = (GovNoticeDetail) o;
				// The notice id is passed to setGovNoticeUnread with false before the screen opens, in
				// both the found and the not-found branch.
				ZhuyeActivity.setGovNoticeUnread(activity, notice.gn_id, false);
				// sender shown as department, else title, else the sender's id
				String nickname = "";
				// Example: with department "" and gn_title "Road works", nickname becomes "Road
				// works"; with both empty it falls through to gn_uid, e.g. "42".
				if (TextUtils.isEmpty(notice.department)) {
					nickname = notice.gn_title;
				} else {
					nickname = notice.department;
				}
				if (TextUtils.isEmpty(nickname)) {
					nickname = String.valueOf(notice.gn_uid);
				}
				Intent intent = new Intent(activity, NoticeDetailActivity.class);
				intent.putExtra("html", notice.gn_content);
				String title = activity.getResources().getString(
						R.string.ap_notification);
				intent.putExtra("title", title);
				// The fixed notification label is always the title, and it is also the brief when
				// the notice has no title.
				String brief = TextUtils.isEmpty(notice.gn_title) ? activity
						.getResources().getString(R.string.ap_notification)
						: notice.gn_title;
				intent.putExtra("brief", brief);
				intent.putExtra("isChat", false);
				intent.putExtra("nickname", nickname);
				// keywords gets the empty string, not null, when the title is null or empty.
				intent.putExtra("keywords",
						TextUtils.isEmpty(notice.gn_title) ? "" : notice.gn_title);
				intent.putExtra("gk_uid", notice.gn_uid);
				intent.putExtra("release_time", notice.gn_ctime);
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.cs_no_such_result),
						Toast.LENGTH_SHORT).show();
				// With no entity, the id recorded at construction is the one passed.
				ZhuyeActivity.setGovNoticeUnread(activity, noticeId, false);
			}
		}
	}
	/**
	 * Owning screen; both callbacks check it for null and isFinishing before any UI work.
	 */
	final ZhuyeActivity activity;
}

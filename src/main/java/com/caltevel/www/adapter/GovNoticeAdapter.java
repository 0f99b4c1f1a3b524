/*
 * Binds notice entities to rows that show a title, a relative creation time, a distance with its
 * unit, and an unread marker. Read state lives in a private preferences file keyed by notice id,
 * and getView checks it on each bind. Taps go through NoticeClickListener. It may store a relogin
 * prompt in dialog, and its confirm calls logout.
 */
package com.caltevel.www.adapter;

import com.caltevel.www.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.util.DateUtil;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.entity.GovNotice;
import com.caltevel.www.widget.YMDialog2;

import java.util.HashMap;

public class GovNoticeAdapter extends BasicAdapter {
	Activity activity = null;

	/**
	 * 查询某条通知是否未读，首次查询时记为未读
	 * 
	 * @param gn_id
	 */
	private boolean isNoticeUnread(long gn_id) {
		SharedPreferences sp = this.activity.getSharedPreferences("system_gov_notice",
				Context.MODE_PRIVATE);
		if (!sp.contains("noticeUnread" + gn_id)) {
			sp.edit().putBoolean("noticeUnread" + gn_id, true).commit();
		}
		// The default of true matches the value written above. Only a stored false reports the
		// notice as read.
		return sp.getBoolean("noticeUnread" + gn_id, true);
	}

	/**
	 * logout
	 */
	final void logout() {
		// Each network teardown swallows its own exception, so the local reset and navigation
		// below still run.
		try {
			ChatManager.getInstance().disconnect();
		} catch (Exception e) {
		}
		try {
			DrabenoService.getInstance().logout();
		} catch (Exception e) {
		}
		if (DrabenoApplication.instance != null) {
			DrabenoApplication.instance.isSettingPushInfo = false;
		}
		DrabenoApplication.logoutIM();
		DrabenoApplication.systemSpUser.edit().putLong("uid", 0).commit();
		DrabenoApplication.hyhId = 0;
		DrabenoApplication.currUid = 0;
		// 退出清空 文件
		DrabenoApplication.selectPic = new HashMap<>();
		// CLEAR_TOP removes any activities above an existing GuidenceActivity in the task. The
		// service exit call comes after the guide screen is started.
		Intent it = new Intent(this.activity, GuidenceActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.activity.startActivity(it);
		DrabenoService.getInstance().exit((Context) this.activity);
	};

	YMDialog2 dialog = null;

	public GovNoticeAdapter(Activity activity) {
		this.activity = activity;
	}

	public DrabenoEntity_I getEntity(int position) {
		return this.items.get(position);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeHolder holder;
		View ret_convertView = convertView;
		if (ret_convertView == null) {
			ret_convertView = inflater.inflate(R.layout.list_gov_notice_item,
					null);
			holder = new NoticeHolder(this, ret_convertView);
			ret_convertView.setTag(holder);
		} else {
			holder = (NoticeHolder) ret_convertView.getTag();
		}
		GovNotice gov = (GovNotice) this.getEntity(position);
		holder.titleView.setText(TextUtils.isEmpty(gov.gn_title) ? ""
				: gov.gn_title);
		holder.timeView.setVisibility(View.VISIBLE);
		// gn_ctime is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic.
		holder.timeView.setText(DateUtil.toRelativeTime(gov.gn_ctime * 1000L));
		holder.noticeId = gov.gn_id;
		long tmpDistance = 0;
		// Below 1000 the value is shown in m. Otherwise it is divided by 1000 and truncated: 2500
		// becomes 2 km, and 999 stays 999 m.
		if (gov.m < 1000) {
			tmpDistance = (long) gov.m;
			holder.unitView.setText("m");
		} else {
			tmpDistance = (long) (gov.m / 1000);
			holder.unitView.setText("km");
		}
		// Values longer than eight digits are cut to eight characters plus an ellipsis, so
		// 123456789 shows as 12345678....
		if (String.valueOf(tmpDistance).length() > 8) {
			holder.distanceView.setText(String.valueOf(tmpDistance)
					.subSequence(0, 8) + "...");
		} else {
			holder.distanceView.setText(String.valueOf(tmpDistance));
		}
		// A new listener per bind captures this row's notice and position, replacing the listener
		// from the row's previous use.
		holder.container.setOnClickListener(new NoticeClickListener(this, gov,
				position));
		// Every bind of an unread row marks the entity and sends the broadcast again, so scrolling
		// can repeat it for the same notice.
		if (this.isNoticeUnread(gov.gn_id)) {
			gov.isUnread = true;
			activity.sendBroadcast(new Intent(
					"has_gov_unread_notice_msg"));
			holder.unreadView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadView.setVisibility(View.INVISIBLE);
			gov.isUnread = false;
		}
		return ret_convertView;
	}

}

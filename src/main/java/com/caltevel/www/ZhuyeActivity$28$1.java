/*
 * Handles the page of government notices fetched after a location fix. Each notice whose id has no
 * entry yet in the system_gov_notice preferences gets one. Each such notice also raises the
 * hintCount there and the global hintCount in systemSetting by one. After the loop, success sends
 * the gov.notice.msg.update broadcast, even for a null or empty page, while failures are ignored.
 */
package com.caltevel.www;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListPageListener;
import com.caltevel.www.entity.GovNotice;

import java.util.ArrayList;

class ZhuyeActivity$28$1 implements OnAsynGetListPageListener {
	ZhuyeActivity$28$1(final ZhuyeActivity$28 owner) {
		this.owner = owner;
	}
	@Override
	public void OnGetListPageDone(
			ArrayList<DrabenoEntity_I> array,
			long totalNum, long totalPage) {
		for (int index = 0; array != null && index < array.size(); index++) {
			GovNotice notice = (GovNotice)array.get(index);
			SharedPreferences noticeSp
			= owner.activity.getSharedPreferences
			("system_gov_notice", Context.MODE_PRIVATE);
			boolean saved = noticeSp.contains
			("noticeUnread" + notice.gn_id);
			// a notice not seen before raises both hint counters once
			if (!saved) {
				// Only the key's presence is tested above, so whatever value the key later holds,
				// the notice is not counted again.
				saved = true;
				noticeSp.edit()
				.putBoolean("noticeUnread" + notice.gn_id, saved)
				.commit();
				long hintCount = noticeSp.getLong
				("hintCount", 0);
				// Example: a stored 3 becomes 4 for one new notice, and three new notices in one
				// page raise it by three, with one commit each.
				hintCount++;
				noticeSp.edit()
				.putLong("hintCount", hintCount)
				.commit();
				SharedPreferences systemSettingSp
				= owner.activity.getSharedPreferences
				("systemSetting", Context.MODE_PRIVATE);
				long allHintCount = systemSettingSp.getLong
				("hintCount", 0);
				allHintCount++;
				// A stored negative count or a wrap past Long.MAX_VALUE both end at 0; e.g. a
				// stored -5 becomes -4 and then 0.
				if (allHintCount < 0) {
					allHintCount = 0;
				}
				systemSettingSp.edit()
				.putLong("hintCount", allHintCount)
				.commit();
			}
		}
		Intent intent = new Intent
		("gov.notice.msg.update");
		// Receivers of the update broadcast get gdvListLoad set to false.
		intent.putExtra("gdvListLoad", false);
		owner.activity.sendBroadcast(intent);
	}
	@Override
	public void OnAsynRequestFail(String code, String msg) {
	}
	final ZhuyeActivity$28 owner;
}

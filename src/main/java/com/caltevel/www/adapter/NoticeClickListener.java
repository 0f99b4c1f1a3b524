/*
 * Handles a tap on a notice row. It ignores the tap once the activity is gone or finishing, and
 * shows a relogin prompt when no user is logged in. Otherwise it passes the notice and its row
 * position to the adapter's item callback.
 */
package com.caltevel.www.adapter;

import com.caltevel.www.R;
import android.view.View;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.DrabenoService;
import com.caltevel.www.entity.GovNotice;
import com.caltevel.www.widget.YMDialog2;

class NoticeClickListener implements View.OnClickListener {
	final GovNoticeAdapter adapter;
	private final GovNotice notice;
	private final int position;

	NoticeClickListener(GovNoticeAdapter adapter, GovNotice notice,
			int position) {
		this.adapter = adapter;
		this.notice = notice;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.activity == null || adapter.activity.isFinishing()) {
			return;
		}
		if (DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext()) == null) {
			// Any earlier prompt is dismissed before the new one overwrites its reference.
			if (adapter.dialog != null) {
				adapter.dialog.dismiss();
			}
			adapter.dialog = new YMDialog2(adapter.activity)
					.setTitle(adapter.activity.getResources().getString(
							R.string.prompt))
					.setMessage(adapter.activity.getResources().getString(
							R.string.im_error_relogin))
					.setConfirmText(adapter.activity.getResources()
							.getString(R.string.confirm))
					.setOnConfirmListener(new NoticeLogoutListener(this));
			return;
		}
		adapter.onClickDataPress.onItemClick(notice, position);

	}
}

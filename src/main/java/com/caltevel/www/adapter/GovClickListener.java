/*
 * Handles a tap on a HyhGovermentAdapter row. With no logged-in user, it replaces any earlier
 * prompt with a relogin dialog whose confirm logs out. Otherwise it requests the detail using the
 * ids, name and phone stored on the row's holder.
 */
package com.caltevel.www.adapter;

import com.caltevel.www.R;
import android.view.View;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.DrabenoService;
import com.caltevel.www.widget.YMDialog2;

class GovClickListener implements View.OnClickListener {
	final HyhGovermentAdapter adapter;
	private final GovHolder holder;

	GovClickListener(HyhGovermentAdapter adapter, GovHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {

		// A null login user means there is no session, so the detail request is skipped.
		if (DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext()) == null) {
			// The older dialog is dismissed first so it is not left open once the field is
			// overwritten below.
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
					.setOnConfirmListener(new GovLogoutListener(this));
		} else {
			adapter.openDetail(holder.govId, holder.uid, holder.name,
					holder.tel);
		}
	}

}

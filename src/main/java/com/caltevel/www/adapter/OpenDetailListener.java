/*
 * Receives the knowledge detail reply requested by HyhGovermentAdapter.openDetail. Both outcomes
 * first close the loading dialog, then stop if the activity is gone or finishing. On failure it
 * toasts the server message. On success it builds the detail entity and opens
 * KnowledgeDetailActivity with the content, title, uid and keywords, plus the row's name and
 * phone.
 */
package com.caltevel.www.adapter;

import com.caltevel.www.R;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetJsonObjectListener;
import com.caltevel.www.entity.GovKownDetail;
import com.caltevel.www.gov.ap.KnowledgeDetailActivity;

import org.json.JSONObject;

class OpenDetailListener implements OnAsynGetJsonObjectListener {
	final HyhGovermentAdapter adapter;
	private final long uid;
	private final String nickname;
	private final String phone;

	OpenDetailListener(HyhGovermentAdapter adapter, long gk_uid,
			String nickname, String tel) {
		this.adapter = adapter;
		this.uid = gk_uid;
		this.nickname = nickname;
		this.phone = tel;
	}

	@Override
	public void OnAsynRequestFail(String code, String message) {
		// Closing before the activity check means the loading dialog goes away even when nothing
		// else is shown.
		DrabenoAlertDialog.closeDialog();
		if (adapter.activity == null || adapter.activity.isFinishing()) {
			return;
		}
		try {
			Toast.makeText(adapter.activity, message, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnGetJsonObjectDone(JSONObject jsonObj) {
		DrabenoAlertDialog.closeDialog();
		if (adapter.activity == null || adapter.activity.isFinishing()) {
			return;
		}
		try {
			if (jsonObj != null) {
				GovKownDetail knowledge = new GovKownDetail(jsonObj);
				// A non-positive gk_uid in the reply is replaced by the uid taken from the tapped
				// row.
				if (knowledge.gk_uid <= 0l) {
					knowledge.gk_uid = uid;
				}
				// Keywords are filled only when empty, from gk_keywords, else gk_title, else "".
				// The value stays on the adapter and is sent with later detail screens.
				if (TextUtils.isEmpty(adapter.keywords)) {
					adapter.keywords = TextUtils
							.isEmpty(knowledge.gk_keywords) ? TextUtils
							.isEmpty(knowledge.gk_title) ? ""
							: knowledge.gk_title : knowledge.gk_keywords;
				}

				Intent intent = new Intent(adapter.activity,
						KnowledgeDetailActivity.class);
				intent.putExtra("html", knowledge.gk_content);
				intent.putExtra(
						"title",
						adapter.activity.getResources().getString(
								R.string.gov_kown_detail));
				intent.putExtra(
						"brief",
						TextUtils.isEmpty(knowledge.gk_title) ? adapter.activity
								.getResources().getString(
										R.string.gov_kown_detail)
								: knowledge.gk_title);
				intent.putExtra("nickname", nickname);
				intent.putExtra("gk_uid", knowledge.gk_uid);
				intent.putExtra("keywords", adapter.keywords);
				intent.putExtra(
						"phone",
						TextUtils.isEmpty(phone) ? "" : phone.replaceAll("-",
								"").replaceAll(" ", ""));
				intent.putExtra("isChat", true);
				adapter.activity.startActivity(intent);
			} else {
				Toast.makeText(adapter.activity,
						adapter.activity.getResources().getString(R.string.no_data), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			// Any parse or launch error is reported as a data-error toast instead of propagating.
			e.printStackTrace();
			Toast.makeText(adapter.activity,
					adapter.activity.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT)
					.show();
		}
	}

}

/*
 * A screen with no layout of its own: on creation it clears the unread news hint, picks which
 * little secretary screen to open, starts it and finishes itself, so it never stays on the back
 * stack.
 */
package com.caltevel.www.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.caltevel.www.gov.ap.LittleSecretaryGovActivity;
import com.caltevel.www.little.secretary.LittleSecretaryActivity;
import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;

/**
 * The shopping tab's news button: the unread hint is cleared and the little secretary opens, the
 * government one when the user shouts to the government or has government notices.
 */
public class DrabenoNewsHintActivity extends DrabenoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new com.caltevel.www.NewsHint().clearHint(this, null);
		User user = DrabenoService.getInstance().getCurrentUser(this);
		// The per-user flag key joins "gov_hyh_open" with the user id; a missing user or an unset
		// systemSp counts as false.
		boolean gov = user != null && DrabenoApplication.systemSp != null
				&& DrabenoApplication.systemSp.getBoolean("gov_hyh_open" + user.id, false);
		if (!gov) {
			// Falls back to the stored government notice count, and any count above zero also
			// picks the government screen.
			gov = getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE).getLong("hintCount", 0) > 0;
		}
		startActivity(new Intent(this, gov ? LittleSecretaryGovActivity.class : LittleSecretaryActivity.class));
		finish();
	}
}

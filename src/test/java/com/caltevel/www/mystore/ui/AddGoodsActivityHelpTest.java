/*
 * Opens AddGoodsActivity in ADD mode for a new shop and taps the rebate help icon. The dialog
 * shown must be a HelpPromptDialog whose message is the rebate_help string, and its right button
 * must close it.
 */
package com.caltevel.www.mystore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.widget.HelpPromptDialog;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendTestCase;
import backend.StoreApi;

public class AddGoodsActivityHelpTest extends BackendTestCase {

	@Test
	public void rebateHelpIsExplainedUntilConfirmed() {
		User owner = register("13800000151", "secret1");
		long shopId = StoreApi.addStore(server, owner.id, "茶店", "");
		AddGoodsActivity activity = Robolectric.buildActivity(AddGoodsActivity.class,
				new Intent().putExtra("openType", "ADD").putExtra("store_id", (int) shopId)).setup().get();
		activity.findViewById(R.id.rebate_help_image).performClick();

		Dialog help = ShadowDialog.getLatestDialog();
		// Exact class equality is required: a subclass of HelpPromptDialog would fail.
		assertEquals(HelpPromptDialog.class, help.getClass());
		assertEquals(activity.getString(R.string.rebate_help),
				((TextView) help.findViewById(R.id.dialogMessageTextView)).getText().toString());
		// After the right button is tapped, isShowing() is false, so the dialog is closed at once.
		help.findViewById(R.id.dialogRightBtn).performClick();
		assertFalse(help.isShowing());
	}
}

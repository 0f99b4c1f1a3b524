/*
 * Checks that the business type comes from the list the server holds. Tapping the type row opens a
 * MoreOptionDialog listing both types added, and picking item 1 closes the dialog and writes that
 * text into the form.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.drabeno.widget.MoreOptionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendTestCase;

public class BecomeShangjiaCompanyTypeTest extends BackendTestCase {

	@Test
	public void businessTypeIsPickedFromTheServersList() {
		register("13300000001", "secret1");
		server.addCompanyType(0, "餐饮");
		server.addCompanyType(0, "零售");
		BecomeShangjiaActivity activity = Robolectric.buildActivity(BecomeShangjiaActivity.class,
				new Intent().putExtra("from", 0)).setup().get();
		activity.findViewById(R.id.companyTypeLayout).performClick();
		// The dialog appears only after the list arrives from the server, so the test waits for
		// its type.
		await(() -> ShadowDialog.getLatestDialog() instanceof MoreOptionDialog);

		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_list);
		assertEquals(2, list.getAdapter().getCount());
		// Keeps the text of item 1 before the click so it can be compared with the form's field
		// afterwards.
		String second = String.valueOf(list.getAdapter().getItem(1));
		// populateItems lays out the rows so that performItemClick has a row view at position 1 to
		// click.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(1);

		assertFalse(dialog.isShowing());
		assertEquals(second, ((TextView) activity.findViewById(R.id.companyTypeViewText)).getText().toString());
	}
}

/*
 * Checks the profile editing screen. On first sign-in, with from set to 1, it has no back button,
 * and saving stores the nickname, clears isFirstLoging and opens the main screen. From there the
 * merchant form also has no back button, and the purchase records row opens
 * KeywordHistoryActivity.
 */
package com.caltevel.www.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.drabeno.basic.DrabenoApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;

public class EditDataActivityTest extends BackendTestCase {

	@Test
	public void firstSignInSaveStoresTheNicknameAndOpensTheMainScreen() {
		register("13800009291", "secret1");
		EditDataActivity activity = Robolectric.buildActivity(EditDataActivity.class,
				new Intent().putExtra("from", 1)).setup().get();
		// With from set to 1, the back button is GONE from the start.
		assertEquals(View.GONE, activity.findViewById(R.id.back_btn).getVisibility());
		((TextView) activity.findViewById(R.id.edit_data_nickname)).setText("阿福");
		activity.findViewById(R.id.right_btn).performClick();
		// Saving finishes the screen only after the server call has returned, so the test waits
		// for that.
		await(activity::isFinishing);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZhuyeActivity.class.getName(), main.getComponent().getClassName());
		// Defaults to true when the key is absent, so false here means saving wrote it.
		assertFalse(DrabenoApplication.systemSp.getBoolean("isFirstLoging", true));
		// The registered user is the only row in the table, so row 0 is the one saved.
		assertEquals("阿福", server.store().table("user").all().get(0).get("nickname"));
	}

	@Test
	public void onTheWayInTheMerchantFormHasNoBackButton() {
		register("13800009292", "secret1");
		EditDataActivity activity = Robolectric.buildActivity(EditDataActivity.class,
				new Intent().putExtra("from", 1)).setup().get();
		activity.findViewById(R.id.btn_chengweishangjia).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(BecomeShangjiaActivity.class.getName(), open.getComponent().getClassName());
		BecomeShangjiaActivity form = Robolectric.buildActivity(BecomeShangjiaActivity.class, open).setup().get();
		// The form started from this screen carries on the entry that has no back button.
		assertEquals(View.GONE, form.findViewById(R.id.backButton).getVisibility());
	}

	@Test
	public void purchaseRecordsRowOpensTheBoughtKeywords() {
		register("13800009293", "secret1");
		EditDataActivity activity = Robolectric.buildActivity(EditDataActivity.class).setup().get();
		activity.findViewById(R.id.tv_goumaijilu).performClick();
		assertEquals(KeywordHistoryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

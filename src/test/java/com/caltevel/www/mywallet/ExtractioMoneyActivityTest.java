package com.caltevel.www.mywallet;

import static org.junit.Assert.assertEquals;

import com.caltevel.www.entity.ExtractionMoney;
import com.drabeno.entity.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendTestCase;
import backend.WalletApi;

public class ExtractioMoneyActivityTest extends BackendTestCase {

	@Test
	public void listsTheWithdrawalsBeingPaidOutNewestFirst() {
		User user = register("13800000061", "secret1");
		WalletApi.addTakeit(server, user.id, "6228480012345678901", 30, 1);
		WalletApi.addTakeit(server, user.id, "6228480012345678901", 12.5, 1);
		WalletApi.addTakeit(server, user.id, "6228480012345678901", 99, 2);
		ExtractioMoneyActivity activity = Robolectric.buildActivity(ExtractioMoneyActivity.class).setup().get();
		await(() -> activity.firstAdapter != null && activity.firstAdapter.getCount() == 2);
		assertEquals(12.5, ((ExtractionMoney) activity.firstAdapter.getItem(0)).money, 0.001);
	}
}

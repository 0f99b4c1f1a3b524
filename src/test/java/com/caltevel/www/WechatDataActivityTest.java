package com.caltevel.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.UserManager;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendTestCase;

public class WechatDataActivityTest extends BackendTestCase {

	@Test
	public void aWechatAccountBindsAPhoneAndGoesToMain() {
		RequestParams params = new RequestParams();
		params.put("platform_uid", "openid-641");
		params.put("platform", "wechat");
		params.put("nickname", "小红");
		AtomicReference<String> answer = new AtomicReference<>();
		UserManager.getInstance().thirdLogin(null, params, into(answer));
		await(answer);
		User user = DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext());
		DrabenoService.getInstance().refreshUser();

		WechatDataActivity activity = Robolectric.buildActivity(WechatDataActivity.class,
				new Intent().putExtra("third_oauth_token", "").putExtra("userHead", "")).setup().get();
		((EditText) activity.findViewById(R.id.et_phone)).setText("13800000641");
		activity.findViewById(R.id.btn_code).performClick();
		await(() -> server.lastCode("13800000641") != null);
		((EditText) activity.findViewById(R.id.et_code)).setText(server.lastCode("13800000641"));
		((EditText) activity.findViewById(R.id.ed_enter_password)).setText("secret1");
		activity.findViewById(R.id.btn_submit).performClick();
		await(activity::isFinishing);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZhuyeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000641", server.store().table("user").get(user.id).get("phone"));
	}
}

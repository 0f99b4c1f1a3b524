/*
 * Binds a phone and a password to an account signed in with WeChat, in two calls. The code button
 * asks UserManager for an SMS code, and submit sends the phone, code, password and OAuth token to
 * bindAccount. The code button's countdown is driven by countdownTask, which compares
 * DrabenoApplication.getTimeDeff with Conf.VERIFY_CODE_SECONDS and reposts itself each second
 * until the wait is over. That time is app-wide, so a countdown started on another screen carries
 * over here.
 */
package com.caltevel.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.config.Conf;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.UserManager;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.utils.CUtil;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

/**
 * Data of an account logged in with WeChat that has no phone number yet: the user binds a phone
 * (SMS code) and sets a password; the account is signed in again and goes on to the main screen.
 * Extras: "userHead" (WeChat head URL, shown), "third_oauth_token" (sent with the binding), and
 * the notification extras, handed on.
 */
public class WechatDataActivity extends DrabenoActivity {
	EditText phoneEdit;
	EditText codeEdit;
	EditText passwordEdit;
	Button codeButton;
	String thirdOauthToken;
	Handler handler = new Handler();
	/**
	 * Each run either ends the wait and enables the button again, or shows the seconds left and
	 * posts itself one second later; e.g. with a limit of 60 and 45 elapsed, the button shows 15
	 * and the suffix.
	 */
	Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			if (DrabenoApplication.getTimeDeff() > Conf.VERIFY_CODE_SECONDS) {
				// Any other queued copy of the task is dropped as well, so no further tick changes
				// the button back to a countdown.
				handler.removeCallbacks(countdownTask);
				codeButton.setEnabled(true);
				codeButton.setText(getString(R.string.get_validatecode));
			} else {
				codeButton.setText(Conf.VERIFY_CODE_SECONDS - DrabenoApplication.getTimeDeff() + "秒后");
				handler.postDelayed(countdownTask, 1000);
			}
		}
	};

	private void initViews() {
		thirdOauthToken = FieldVal.value(getIntent().getStringExtra("third_oauth_token"));
		String userHead = FieldVal.value(getIntent().getStringExtra("userHead"));
		if (!TextUtils.isEmpty(userHead)) {
			Picasso.with(this).load(userHead).error(R.drawable.user_head_big)
					.resize(CUtil.dip2px(this, 72.0f), CUtil.dip2px(this, 72.0f)).centerCrop()
					.into((ImageView) findViewById(R.id.img_avatar));
		}
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		codeEdit = (EditText) findViewById(R.id.et_code);
		passwordEdit = (EditText) findViewById(R.id.ed_enter_password);
		codeButton = (Button) findViewById(R.id.btn_code);
		// a countdown started on another screen goes on here
		if (DrabenoApplication.getTimeDeff() < Conf.VERIFY_CODE_SECONDS) {
			codeButton.setText(Conf.VERIFY_CODE_SECONDS - DrabenoApplication.getTimeDeff() + "秒后");
			codeButton.setEnabled(false);
			handler.postDelayed(countdownTask, 1000);
		}
		codeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneEdit.getText().toString().trim();
				if (phone.length() != 11) {
					Toast(getString(R.string.hint_phonenum));
					return;
				}
				codeButton.setText(getString(R.string.getverifysending));
				// Disabled before the request, so a double tap cannot ask for two codes while the
				// first is pending.
				codeButton.setEnabled(false);
				// type 2: code for binding a phone
				UserManager.getInstance().sendVerifyCode(phone, 2, new DrabenoManager_I.OnAsynUpdateListener() {
					@Override
					public void OnUpdateDone(String message) {
						// Stamping verifyTime restarts the app-wide countdown from now; the old
						// task is removed first so that only one chain of posts runs.
						DrabenoApplication.verifyTime = System.currentTimeMillis();
						handler.removeCallbacks(countdownTask);
						handler.postDelayed(countdownTask, 1000);
					}

					@Override
					public void OnAsynRequestFail(String state, String message) {
						Toast(message);
						// On failure the button is ready again at once, with no countdown.
						codeButton.setEnabled(true);
						codeButton.setText(getString(R.string.get_validatecode));
					}
				});
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	final void submit() {
		String phone = phoneEdit.getText().toString().trim();
		if (phone.length() != 11) {
			Toast(getString(R.string.hint_phonenum));
			return;
		}
		String code = codeEdit.getText().toString().trim();
		// Only emptiness is checked here; whether the code is right is left to the server.
		if (code.equals("")) {
			Toast("验证码格式错误");
			return;
		}
		String password = passwordEdit.getText().toString().trim();
		// The trimmed length must be 6 to 20; e.g. 5 or 21 characters are refused.
		if (password.length() < 6 || password.length() > 20) {
			Toast("密码长度6-20位");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("code", code);
		params.put("password", password);
		// The token received in the extras is what links this phone binding to the WeChat sign-in.
		params.put("third_oauth_token", thirdOauthToken);
		DrabenoAlertDialog.loadDialog(this);
		// the account takes the phone and is signed in again with the answer
		UserManager.getInstance().bindAccount(this, params, new DrabenoManager_I.OnAsynRequestFailListener() {
			@Override
			public void OnAsynRequestFail(String state, String message) {
				DrabenoAlertDialog.closeDialog();
				// As in login, this one callback also reports success, with state "1".
				if (!state.equals("1")) {
					Toast(message);
					return;
				}
				DrabenoService.getInstance().refreshUser();
				Intent intent = forwardNotification(new Intent());
				if (DrabenoService.getInstance().getLoginUser(WechatDataActivity.this) == null) {
					intent.setClass(WechatDataActivity.this, GuidenceActivity.class);
				} else {
					intent.setClass(WechatDataActivity.this, ZhuyeActivity.class);
				}
				// CLEAR_TOP applies to either target, so the screens above an existing guide or
				// main screen are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_data);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Stops the self-posting countdown so that it no longer touches the button after the
		// screen is gone.
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}
}

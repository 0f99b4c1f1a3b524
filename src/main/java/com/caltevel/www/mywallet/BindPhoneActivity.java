/*
 * Lets the user bind a phone number: it requests a verification code for an 11-character number,
 * counts down on the send button, then posts the phone and code to a bind endpoint. onCreate calls
 * initViews, which wires every button. The send button calls UserManager, and on success it starts
 * countdownTask on the shared Handler. The complete button runs validateInput, then
 * submitBindPhone. A reply whose state is 1 returns RESULT_OK and closes the screen. onDestroy
 * cancels any pending tick.
 */
package com.caltevel.www.mywallet;

import com.caltevel.www.R;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.config.Conf;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.managers.UserManager;
import com.drabeno.util.NetUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class BindPhoneActivity extends DrabenoActivity{
	private Button hiddenButton;
	private Button backButton;
	Button sendCodeButton;
	EditText phoneEdit;
	private EditText codeEdit;
	Handler handler = new Handler();
	/**
	 * Countdown tick, rescheduled every second. The remaining time comes from the application-wide
	 * DrabenoApplication.getTimeDeff(), so it survives leaving and reopening this screen.
	 */
	Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			// Once the elapsed time passes the limit, the tick stops rescheduling itself and the
			// button becomes usable again.
			if(DrabenoApplication.getTimeDeff() > Conf.VERIFY_CODE_SECONDS){
				handler.removeCallbacks(this);
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText(getString(R.string.register_send_code));
			}else{
				// With a limit of 60 and getTimeDeff() at 45, the label shows 15 followed by the
				// suffix.
				sendCodeButton.setText(new StringBuilder().append(Conf.VERIFY_CODE_SECONDS - DrabenoApplication.getTimeDeff()).append("秒后").toString());
				// Removing before posting keeps at most one tick queued, so ticks from different
				// starts never stack.
				handler.removeCallbacks(this);
				handler.postDelayed(this, 1000L);
			}
		}
	};

	private void initViews() {
		hiddenButton = (Button) findViewById(R.id.hidden);
		hiddenButton.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.back);
		backButton.setBackgroundResource(R.drawable.back_arrow);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleText =(TextView) findViewById(R.id.tv_toptitle);
		titleText.setText(getResources().getString(R.string.bind_phone_title));
		phoneEdit = (EditText) findViewById(R.id.phone_num_et);
		codeEdit = (EditText) findViewById(R.id.confirm_code_et);
		sendCodeButton = (Button) findViewById(R.id.send_code_btn);
		// On reopening the screen, the countdown resumes only while time remains, and the button
		// stays disabled until countdownTask re-enables it.
		if(DrabenoApplication.getTimeDeff()<Conf.VERIFY_CODE_SECONDS){
			sendCodeButton.setText(new StringBuilder().append(Conf.VERIFY_CODE_SECONDS -DrabenoApplication.getTimeDeff()).append("秒后").toString());
			sendCodeButton.setEnabled(false);
			handler.removeCallbacks(countdownTask);
			handler.postDelayed(countdownTask, 1000l);

		}
		sendCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(phoneEdit.getText()==null || TextUtils.isEmpty(phoneEdit.getText().toString())){
					Toast(getResources().getString(R.string.phone_number));
					return;
				}
				final String phoneNum=phoneEdit.getText().toString().trim();
				// Only the trimmed length is checked, so any 11 characters pass here.
				if(phoneNum.length()!=11){
					Toast(getResources().getString(R.string.error_phone_number));
					return;
				}
				// Disabling the button while the request is in flight blocks duplicate sends; the
				// failure callback re-enables it.
				sendCodeButton.setText(getResources().getString(R.string.sending_code));
				sendCodeButton.setEnabled(false);

				//验证码

				UserManager.getInstance().sendVerifyCode(phoneNum, 2, new DrabenoManager_I.OnAsynUpdateListener(){

					@Override
					public void OnAsynRequestFail(String errCode, String msg) {
						Toast(msg);
						sendCodeButton.setEnabled(true);
						sendCodeButton.setText(getString(R.string.register_send_code));
					}

					@Override
					public void OnUpdateDone(String info) {
						sendCodeButton.setText(new StringBuilder().append(Conf.VERIFY_CODE_SECONDS).append(getResources().getString(R.string.has_sent_code)).toString());
						// The send time is stored in the application before the first tick is
						// scheduled.
						DrabenoApplication.verifyTime = System.currentTimeMillis();
						handler.removeCallbacks(countdownTask);
						handler.postDelayed(countdownTask, 1000l);
					}
				});
			}
		});

		findViewById(R.id.complete_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				validateInput();
			}
		});
	}
	/**
	 * Repeats the send button's phone checks, then requires a non-empty code, whose length is not
	 * checked.
	 */
	final void validateInput(){
		if(phoneEdit.getText()==null||TextUtils.isEmpty(phoneEdit.getText().toString())){
			Toast(getResources().getString(R.string.phone_number));
			return;
		}
		if(phoneEdit.getText().toString().trim().length()!=11){
			Toast("手机号码格式错误");
			return;
		}
		if(codeEdit.getText()==null||TextUtils.isEmpty(codeEdit.getText().toString())){
			Toast(getResources().getString(R.string.no_code));
			return;
		}
		submitBindPhone();

	}
	/**
	 * Sends the trimmed phone and code with the auth flag set, but only when a network is reported
	 * available.
	 */
	private void submitBindPhone() {
		// The loading dialog opens before the network check, and the offline branch closes it.
		DrabenoAlertDialog.loadDialog(BindPhoneActivity.this);
		RequestParams params=new RequestParams();
		params.put("phone", phoneEdit.getText().toString().trim());
		params.put("code", codeEdit.getText().toString().trim());
		if(NetUtil.isNetworkAvailable()){
			HttpUtil.postWithAuth("api/login/bindphone", true,params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The dialog is closed on the UI thread before the body is parsed, so it goes
					// away whatever the response contains.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DrabenoAlertDialog.closeDialog();
						}
					});


					try {
						// A body that does not parse, or lacks state or msg, falls to the catch
						// and shows the service error.
						JSONObject resp=new Response(new String(responseBody)).getJSONObject();
						int state=resp.getInt("state");
						final String message=resp.getString("msg");
						// Any state other than 1 shows the server's msg; 1 reports RESULT_OK to
						// the caller and finishes.
						if(state!=1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast(message);
								}
							});

						}else{
							setResult(RESULT_OK);
							finish();
						}
					} catch (Exception e) {
						Toast(DrabenoApplication.getContext().getString(R.string.service_error));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Network or HTTP failures close the dialog and show the generic service error
					// on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DrabenoAlertDialog.closeDialog();
							Toast(DrabenoApplication.getContext().getString(R.string.service_error));
						}
					});
				}
				@Override
				public void onFinish() {

				}
			});
		}else{
			DrabenoAlertDialog.closeDialog();
			Toast(DrabenoApplication.getContext().getString(R.string.net_error));
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops a queued tick from updating the button after the activity is gone.
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}

}

/*
 * The submit button parses the amount and starts PayActivity for a result. onActivityResult
 * watches only that request and passes a success back to the caller before closing.
 */
package com.caltevel.www.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.caltevel.www.R;
import com.caltevel.www.chat.PayActivity;

/**
 * Tops up the account balance: the amount typed here is paid through the pay screen (action
 * "recharge"). A finished payment closes this screen with the action "1", which makes the account
 * screen reload its figures.
 */
public class TopupActivity extends DrabenoActivity {
	/**
	 * Request code that marks the pay screen's answer in onActivityResult.
	 */
	static final int REQUEST_PAY = 1;
	EditText moneyEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topup);
		((TextView) findViewById(R.id.main_title_layout_title)).setText(getResources().getString(R.string.topup_title));
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		moneyEdit = (EditText) findViewById(R.id.topup_money_edit);
		((Button) findViewById(R.id.topup_submit_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				double money;
				try {
					// Text that is empty or not a number, e.g. "abc", falls back to 0 and is
					// refused with the same message as a zero or negative amount; "12.5" goes
					// through as 12.5.
					money = Double.parseDouble(moneyEdit.getText().toString().trim());
				} catch (NumberFormatException e) {
					money = 0;
				}
				if (money <= 0) {
					Toast(getResources().getString(R.string.topup_error_money));
					return;
				}
				Intent intent = new Intent(TopupActivity.this, PayActivity.class);
				intent.putExtra("paytype", "recharge");
				// The amount is a double extra, so the pay screen has to read it as a double.
				intent.putExtra("money", money);
				startActivityForResult(intent, REQUEST_PAY);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pay screen answers 1001 when the payment went through.
		if (requestCode == REQUEST_PAY && resultCode == 1001) {
			// The result carries an Intent whose action is "1". A cancelled or failed payment
			// skips this and leaves the screen open.
			setResult(RESULT_OK, new Intent("1"));
			finish();
		}
	}
}

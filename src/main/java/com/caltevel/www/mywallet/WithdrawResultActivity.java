/*
 * Builds a fixed result screen once in onCreate: the shared header loses its right button and gets
 * a back arrow and the result title, and the amount is printed with two decimals.
 */
package com.caltevel.www.mywallet;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.caltevel.www.R;

import java.text.DecimalFormat;

/**
 * Shown after a withdrawal was submitted: the amount ("money" extra) and that the request is
 * being processed. Either button finishes it; the caller then closes the withdrawal flow.
 */
public class WithdrawResultActivity extends DrabenoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_result);
		initViews();
	}

	private void initViews() {
		Button headerButton = (Button) findViewById(R.id.header_btn);
		headerButton.setVisibility(View.GONE);
		Button backButton = (Button) findViewById(R.id.back_btn);
		backButton.setBackgroundResource(R.drawable.back_selector);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView headerTitleTxt = (TextView) findViewById(R.id.header_title_txt);
		headerTitleTxt.setText(getResources().getString(R.string.withdraw_result_title));

		// A missing extra reads as 0 and shows as 0.00.
		double money = getIntent().getDoubleExtra("money", 0d);
		TextView moneyTxt = (TextView) findViewById(R.id.withdraw_money_txt);
		// Always two decimals: 12.5 shows as 12.50 and 3.456 rounds to 3.46.
		moneyTxt.setText(new DecimalFormat("0.00").format(money));

		// The done button acts exactly like back; both only finish this activity.
		findViewById(R.id.withdraw_done_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

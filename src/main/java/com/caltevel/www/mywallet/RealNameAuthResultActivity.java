/*
 * Shows the confirmation screen after a successful real-name submission. The header back button
 * and the return button both just finish it. That hands control back to the submitting activity's
 * onActivityResult with request code 102, which then closes that activity too.
 */
package com.caltevel.www.mywallet;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.caltevel.www.R;

public class RealNameAuthResultActivity extends DrabenoActivity {

	private Button headerButton, backButton;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.realname_auth_result);
        initViews();
	}

	private void initViews() {
		headerButton = (Button) findViewById(R.id.header_btn);
		// The header's action button is hidden, leaving back as the only header control.
		headerButton.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setBackgroundResource(R.drawable.back_selector);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView headerTitleTxt = (TextView) findViewById(R.id.header_title_txt);
		headerTitleTxt.setText(getResources().getString(R.string.real_name_auth_str));

		findViewById(R.id.return_personal_center_btn).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}

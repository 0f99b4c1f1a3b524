/*
 * Lets the user edit either a store name or a store introduction on one screen and hands the text
 * back to the caller. The launching intent's "from" extra picks the mode and "content" prefills
 * the field. Both are read in onCreate before initViews, which uses them for the title, hint,
 * length limit and counter. A "from" of 1 means name with a 20-character limit, and any other
 * value gets the introduction wording and a 150 limit. The confirm click rejects empty text,
 * writes the text into that same intent as "content" and returns it with RESULT_OK.
 */
package com.caltevel.www.mystore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.caltevel.www.R;

/**
 * 修改店铺名称、店铺介绍
 */
public class StoreNameOrIntroActivity extends DrabenoActivity implements View.OnClickListener{
	
	private Button backButton;
	private TextView titleText;
	private EditText inputEdit;
	private Button confirmButton;
	
	/**
	 *起始
	 */
	int fromType;
	private Intent intent;
	private String content;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_name_or_introe);
		intent = getIntent();
		if(intent != null){
			// -1 marks a missing extra, and it falls into the introduction branch of every ternary
			// below.
			fromType = intent.getIntExtra("from", -1);
			content = intent.getStringExtra("content");
		}
		initViews();
	}

	private void initViews(){
		findViewById(R.id.setting_seekbar).setVisibility(View.GONE);
		backButton  = (Button) findViewById(R.id.base_top_bar_left);
		titleText = (TextView) findViewById(R.id.title_tv);
		
		// 店铺名称或者是店铺介绍
		titleText.setText(fromType == 1 ? "店铺名称" : "店铺介绍");
		
		backButton.setBackgroundResource(R.drawable.nav_btn_back_selector);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirmButton = (Button) findViewById(R.id.confirm_upload_btn);
		confirmButton.setOnClickListener(this);
		inputEdit = (EditText) findViewById(R.id.name_intro_content);
		// 店铺名称或者是店铺介绍
		inputEdit.setHint(fromType == 1 ? "请输入店铺名称" : "请输入店铺介绍");
		// 根据不同的来设置不同的长度
		inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(fromType == 1 ? 20:150)});
		// Set after the filters, so the prefilled text also passes through the LengthFilter.
		inputEdit.setText(content);
		int length = inputEdit.getText().toString().length();
		countText = (TextView) findViewById(R.id.content_words_count);
		// Initial counter before any typing, e.g. a prefilled 8-character name shows "8/20".
		countText.setText(length + (fromType == 1 ? "/20" : "/150"));
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.toString().length();
				if (fromType == 1) {
					// The clamp keeps the counter at the maximum; the LengthFilter already stops
					// input beyond it.
					length = length > 20 ? 20 : length;
					countText.setText(length + "/20");
				} else if(fromType == 2){
					length = length > 150 ? 150 : length;
					countText.setText(length + "/150");
				}
			}
		});
	}
	TextView countText;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_upload_btn:
				content = inputEdit.getText().toString();
				// 做一些必要的校验
				if(TextUtils.isEmpty(content)){
					Toast("输入不能为空");
				} else {
					// The result travels back on the intent that started this screen, so the
					// caller reads the "content" extra from it.
					if(intent != null){
						intent.putExtra("content", content);
						// 约定是-1就代表有回馈
						setResult(RESULT_OK,intent);
						finish();
					}
				}
				break;

			default:
				break;
		}
	}
	
}

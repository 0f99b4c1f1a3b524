/*
 * Lets the seller pick a product's shipping mode and fee, and returns the choice to the caller as
 * string codes in the result intent. An optional serializable goodsInfo pre-selects the radio
 * buttons. The listeners then hide the fee container when no delivery is chosen, and the fee input
 * when free shipping is chosen. Save returns shipping_manner "1" for free seller delivery, "2"
 * plus shipping_fee for paid delivery, and "4" for none.
 */
package com.caltevel.www.mystore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.caltevel.www.R;
import com.caltevel.www.entity.GoodsInfo;

public class PeiSongActivity extends DrabenoActivity {
	private Button backButton;
	private TextView titleView;
	private Button saveButton;
	private RadioGroup shippingMannerGroup,feeOptionGroup;
	RadioButton sellerShippingButton,freeShippingButton,feeShippingButton;
	private RadioButton noShippingButton;
	EditText feeInput;
	RelativeLayout feeContainer;
	private GoodsInfo goodsInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_peisong);
		goodsInfo=(GoodsInfo)getIntent().getSerializableExtra("goodsInfo");		
		initViews();
		if(goodsInfo!=null){
			fillFromGoods();
		}
		// Listeners are bound after filling, so the setChecked calls in fillFromGoods don't fire
		// them. That is why case 4 hides the container itself.
		bindListeners();
	}

	

	private void bindListeners() {
		feeOptionGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.id_raido_free){
					feeInput.setVisibility(View.GONE);
				}else{
					feeInput.setVisibility(View.VISIBLE);
				}
				
			}
		});
		shippingMannerGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.id_raido_not_pei){
					feeContainer.setVisibility(View.GONE);
				}else{
					feeContainer.setVisibility(View.VISIBLE);
				}
				
			}
		});
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				if (sellerShippingButton.isChecked()) {
					// If seller delivery is checked but neither fee option is, the result carries
					// no shipping_manner. A paid choice with an empty fee keeps the screen open.
					if(freeShippingButton.isChecked()){
						intent.putExtra("shipping_manner", "1");
					}else if(feeShippingButton.isChecked()){
						if(TextUtils.isEmpty(feeInput.getText().toString())){
							Toast("请输入邮费");
							return;
						}
						intent.putExtra("shipping_manner", "2");
						intent.putExtra("shipping_fee", feeInput.getText().toString());
					}
				}else{
					intent.putExtra("shipping_manner", "4");
				}
				setResult(RESULT_OK,intent);
				finish();
				
			}
		});
		
	}



	private void initViews() {
		findViewById(R.id.banner_tab).setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.back_button);
		titleView = (TextView) findViewById(R.id.title_view);
		titleView.setText("配送方式");
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveButton= (Button) findViewById(R.id.id_btn_save);
		shippingMannerGroup=(RadioGroup)findViewById(R.id.id_raido_shipping_manner_group);
		feeOptionGroup=(RadioGroup) findViewById(R.id.id_raido_fee_group);
		sellerShippingButton=(RadioButton) findViewById(R.id.id_raido_is_pei);
		noShippingButton=(RadioButton) findViewById(R.id.id_raido_not_pei);
		freeShippingButton=(RadioButton) findViewById(R.id.id_raido_free);
		feeShippingButton=(RadioButton) findViewById(R.id.id_raido_need_pay);
		feeInput=(EditText) findViewById(R.id.id_edt_need_pay);
	    feeContainer=(RelativeLayout) findViewById(R.id.id_layout_need_pay);
	}
	/**
	 * Integer.valueOf and Double.valueOf throw NumberFormatException on non-numeric values. The
	 * fee option depends on the fee alone. For example, manner "3" with fee "0" checks seller
	 * delivery and free shipping. Manner "4" with fee "12.5" checks no delivery and the paid
	 * option, with "12.5" in the input.
	 */
	private void fillFromGoods(){
		switch (Integer.valueOf(goodsInfo.shipping_manner)) {
		case 1:
			sellerShippingButton.setChecked(true);
			freeShippingButton.setChecked(true);
			break;
		case 2:
		// Codes 2 and 3 only select seller delivery; the fee check below picks the fee option.
		case 3:
			sellerShippingButton.setChecked(true);
			break;
		case 4:
			noShippingButton.setChecked(true);
			feeContainer.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		if(Double.valueOf(goodsInfo.shipping_fee) > 0){
			feeShippingButton.setChecked(true);
			feeInput.setText(goodsInfo.shipping_fee+"");
		}else{
			freeShippingButton.setChecked(true);
		}
	}

	
}

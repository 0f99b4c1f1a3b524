/*
 * Account summary screen that shows balances held in a User and links to the top-up, wallet,
 * detail, promotion and rebate screens. onCreate takes the User from the "account" extra, or an
 * empty User when there is none, so refreshViews can read fields before any network call.
 * loadAccount refetches the account after an activity-coupon top-up succeeds and when the top-up
 * screen returns action "1" for request code 1001. Each refetch replaces the field and redraws the
 * values, and every request shows and closes the shared loading dialog.
 */
package com.caltevel.www.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.entity.User;
import com.drabeno.service.managers.AccountManager;
import com.caltevel.www.R;
import com.caltevel.www.mywallet.MyWalletActivity;
import com.caltevel.www.promotion.MyPromotionV2Activity;
import com.caltevel.www.rebate.RebateDetailActivity;
import com.caltevel.www.widget.YMDialog;

public class IndividualAccountActivity extends DrabenoActivity implements
		OnClickListener {
	private Button backButton;
	private Button rightButton;
	private TextView titleView;
	private RelativeLayout topupLayout;
	private RelativeLayout walletLayout;
	private RelativeLayout detailLayout;
	/**
	 * Non-null after onCreate: set from the intent extra or a new User, and later replaced only by
	 * a non-null server result.
	 */
	User account = null;
	private TextView moneyView;
	private TextView earnView;
	private TextView payView;
	private TextView couponView;
	private TextView cashView;
	private RelativeLayout activityTopupLayout;

	private void initViews() {
		rightButton = (Button) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setBackgroundResource(R.drawable.back_selector);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.main_title_layout_title);
		titleView.setText(getString(R.string.individual_account_title));
		topupLayout = (RelativeLayout) findViewById(R.id.individual_account_topup_container);
		topupLayout.setOnClickListener(this);
		walletLayout = (RelativeLayout) findViewById(R.id.individual_account_my_wallet_container);
		walletLayout.setOnClickListener(this);

		detailLayout = (RelativeLayout) findViewById(R.id.individual_account_detail_container);
		detailLayout.setOnClickListener(this);

		cashView = (TextView) findViewById(R.id.individual_account_cash_tv);

		moneyView = (TextView) this.findViewById(R.id.individual_account_money);
		earnView = (TextView) this.findViewById(R.id.individual_account_earn);
		payView = (TextView) this.findViewById(R.id.individual_account_pay);
		couponView = (TextView) this
				.findViewById(R.id.individual_account_coupon);
		activityTopupLayout = (RelativeLayout) findViewById(R.id.individual_account_activity_topup_container);
		activityTopupLayout.setOnClickListener(this);

		// Runs after every value view is bound, showing the intent's values, or an empty User's,
		// before any load.
		this.refreshViews();
		
		
		View couponAddView = findViewById(R.id.individual_account_coupon_add);
		couponAddView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndividualAccountActivity.this, MyPromotionV2Activity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.individual_account_bi_flow_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndividualAccountActivity.this,RebateDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	// 刷新UI
	final void refreshViews() {
		// Values are shown through string concatenation; earn alone passes through an int cast
		// before display.
		this.moneyView.setText(this.account.money + "");
		this.earnView.setText(((int) this.account.earn) + "");
		this.payView.setText(this.account.pay + "");
		this.couponView.setText(this.account.coupon + "");
		this.cashView.setText(this.account.cash + "");
	}

	/**
	 * Converts activity coupons into balance on the server; on success the account is reloaded so
	 * the new figures replace the old ones.
	 */
	final void submitActivityTopup() {
		DrabenoAlertDialog.loadDialog(this);
		AccountManager.getInstance().activityTopup(new OnAsynUpdateListener() {

			@Override
			public void OnAsynRequestFail(String statusCode, String sErrorMsg) {
				Toast(sErrorMsg);
				DrabenoAlertDialog.closeDialog();
			}

			@Override
			public void OnUpdateDone(String sSuccessMsg) {
				DrabenoAlertDialog.closeDialog();
				Toast(sSuccessMsg);
				IndividualAccountActivity.this.loadAccount();
			}
		});
	}

	/**
	 * 加载账户信息
	 */
	final void loadAccount() {
		// Fetches fresh account info. A non-null result always replaces the field, but views are
		// redrawn only while the activity is not finishing, so a reply that arrives after leaving
		// the screen touches no views.
		DrabenoAlertDialog.loadDialog(this);
		AccountManager.getInstance().getAccountInfo(new OnAsynGetOneListener() {

			@Override
			public void OnAsynRequestFail(String error, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				Toast(errorMsg);
			}

			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				DrabenoAlertDialog.closeDialog();
				if (entity != null) {
					account = (User) entity;
					if (account != null
							&& IndividualAccountActivity.this != null
							&& !isFinishing()) {
						refreshViews();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Must match the code passed to startActivityForResult when the top-up screen is
			// opened in onClick.
			int topupActivityRequestCode = 1001;
			// The top-up screen reports its outcome in the returned intent's action; "1" triggers
			// a reload, and any other value leaves the shown figures as they are.
			String bankAccount = data.getAction();
			if (requestCode == topupActivityRequestCode) {
				if (bankAccount.equals("1")) {
					this.loadAccount();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.individual_account_detail_container:
			intent = new Intent(this, AccountDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.individual_account_topup_container:
			intent = new Intent(this, TopupActivity.class);

			// Started for a result so onActivityResult can reload the balance after a top-up.
			startActivityForResult(intent, 1001);
			break;
		case R.id.individual_account_my_wallet_container:
			intent = new Intent(this, MyWalletActivity.class);
			startActivity(intent);
			break;

		case R.id.individual_account_activity_topup_container:
			// Asks for confirmation first: only the confirm button calls submitActivityTopup, and
			// both buttons dismiss the dialog.
			final YMDialog dialog = new YMDialog(this);
			dialog.setContent("确定把活动劵充值到余额?").setOnConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					IndividualAccountActivity.this.submitActivityTopup();
				}
			}).setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_individual_account);
		Intent intent = this.getIntent();
		if (intent.getExtras() != null) {
			// The "account" extra is cast to a serialized User; a missing bundle or value falls
			// through to the new User below.
			account = (User) intent.getExtras().getSerializable("account");
		}
		if (account == null) {
			account = new User();
		}
		initViews();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
		View rootView = findViewById(R.id.individual_account_root_container);
		// Alpha 255 makes the root background fully opaque each time the screen starts.
		rootView.getBackground().setAlpha(255);
	}
}

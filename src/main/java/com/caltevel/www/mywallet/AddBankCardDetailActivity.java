/*
 * Registers a bank card that was looked up before this screen opened, then optionally requests a
 * withdrawal to it. onCreate reads the amount, the withdraw flag and the CardBin from the
 * launching intent, and initViews shows the card details. The submit button runs
 * validateAndSubmit, which copies the typed bank name and branch into cardBin and calls
 * submitBankCard. A success carrying a card id either finishes the screen or, in withdraw mode,
 * chains into submitWithdraw. A successful withdrawal opens the result screen, and this screen
 * finishes when that screen returns.
 */
package com.caltevel.www.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.util.NetUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.CardBin;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * All card data stays in cardBin for the life of the screen. The withdraw flag chosen at launch
 * sets the submit label and decides whether a successful registration is followed by a withdrawal
 * request.
 */
public class AddBankCardDetailActivity extends DrabenoActivity {
	private Button rightButton;
	private Button backButton;

	private TextView bankNameText;
	private TextView cardTypeText;
	private TextView maskedCardText;
	private TextView realNameText;

	private EditText bankNameEdit;
	private EditText branchEdit;

	private Button submitButton;

	private CardBin cardBin;
	/**
	 * Read from the "money" extra, and 0 when the extra is absent. It is sent as the withdrawal
	 * amount and passed on to the result screen.
	 */
	double money;
	private boolean withdraw=false;
	
	/**
	 * Login prompt kept in a field, so an earlier prompt can be dismissed before a new one is
	 * built and so the confirm listener can dismiss it.
	 */
	YMDialog2 dialog = null;
	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 553 is the request code used when opening the withdraw result screen
		if(requestCode == 553){
			setResult(Activity.RESULT_OK);
			AddBankCardDetailActivity.this.finish();
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbankcarddetail_layout);
		money = this.getIntent().getDoubleExtra("money", 0d);
		withdraw = this.getIntent().getBooleanExtra("withdraw", false);
		cardBin = (CardBin) this.getIntent().getSerializableExtra("cardBin");
		initViews();

	}

	private void initViews() {
		rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setBackgroundResource(R.drawable.return_button);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddBankCardDetailActivity.this.finish();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(this.getResources().getString(
				R.string.my_wallet_add_bank_card_step3));

		bankNameText = (TextView) findViewById(R.id.bank_name_text);
		bankNameText.setText(cardBin.bankname);
		cardTypeText = (TextView) findViewById(R.id.card_type_text);
		// A cardtype of 2 uses the credit card label and 1 uses the bank card label. Any other
		// value leaves the label blank.
		if (2 == cardBin.cardtype) {
			cardTypeText.setText(getResources().getString(
					R.string.my_wallet_card_type_credit_card));
		} else if (1 == cardBin.cardtype) {
			cardTypeText.setText(getResources().getString(
					R.string.my_wallet_card_type_bank_card));
		} else {
			cardTypeText.setText("");
		}
		maskedCardText = (TextView) findViewById(R.id.masked_card_text);
		// Shows the first four and last three characters around fixed stars. For example,
		// "1234567890123456" becomes "1234***************456".
		String start = cardBin.card_no.substring(0, 4);
		String end = cardBin.card_no.substring(cardBin.card_no.length() - 3,
				cardBin.card_no.length());
		maskedCardText.setText(start + "***************" + end);
		realNameText = (TextView) findViewById(R.id.real_name_text);
		realNameText.setText(cardBin.real_name);

		bankNameEdit = (EditText) findViewById(R.id.master_bank_name_edit);
		// Prefilled from the card lookup. validateAndSubmit copies any edit back into cardBin
		// before sending.
		bankNameEdit.setText(cardBin.bankname);
		branchEdit = (EditText) findViewById(R.id.branch_name_edit);

		submitButton = (Button) findViewById(R.id.submitButton);
		if (withdraw) {
			submitButton.setText(getResources().getString(
					R.string.widthdraw_do_submit));
		} else {
			submitButton.setText(getResources().getString(
					R.string.ok_button_text));
		}
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				validateAndSubmit();
			}
		});

	}

	private void submitWithdraw(int bankcardId) {
		// The only call comes from submitBankCard's success path, so this closes the loading
		// dialog that method opened.
		DrabenoAlertDialog.closeDialog();
		
		// With no logged-in user nothing is sent. The prompt's confirm button calls exitApp.
		if(DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()) == null){
			if(dialog != null){
				dialog.dismissDialog();
			}
			dialog = new YMDialog2(AddBankCardDetailActivity.this)
			.setTitle(getResources().getString(R.string.pop_prompt))
			.setMessage(getResources().getString(R.string.pop_to_login))
			.setConfirmText(getResources().getString(R.string.pop_confirm))
			.setOnConfirmListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					dialog.dismissDialog();
					exitApp();
				}
				
			});
			return;
		}

		RequestParams params = new RequestParams();
		params.put("money", money);
		// bank_id is sent as a string. uid comes from the same current-user lookup checked above.
		params.put("bank_id", bankcardId+"");
		params.put("uid", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id);
		// By this point the card is already registered, so even offline the screen finishes with
		// RESULT_OK after the toast.
		if (


				!NetUtil.isNetworkAvailable()
				) {

			DrabenoAlertDialog.closeDialog();
			Toast(DrabenoApplication.getContext().getString(R.string.net_unable_toast));
			this.setResult(Activity.RESULT_OK);
			this.finish();
			return;
		}

		HttpUtil.postWithAuth("api/takeit/submit", true, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// A request failure also finishes with RESULT_OK, unlike submitBankCard's
						// failure path, which keeps the screen open.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								DrabenoAlertDialog.closeDialog();
								Toast(DrabenoApplication.getContext().getString(R.string.server_exception));
								AddBankCardDetailActivity.this.setResult(Activity.RESULT_OK);
								AddBankCardDetailActivity.this.finish();
							}
						});

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// The dialog is closed before parsing, so every branch below runs without
						// it.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								DrabenoAlertDialog.closeDialog();
							}
						});
						try {
							final Response response = new Response(new String(
									arg2));
							JSONObject jsonObject = response.getJSONObject();
							final int state = jsonObject.getInt("state");
							final String msg = jsonObject.getString("msg");

							// A state of 1 means success. Any other state shows the server's msg
							// and finishes.
							if (state != 1) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast(msg);
										AddBankCardDetailActivity.this
												.setResult(Activity.RESULT_OK);
										AddBankCardDetailActivity.this.finish();
									}
								});

							} else {
								// Finishing is deferred here. This screen closes only when the
								// result screen, which receives the same amount, returns.
								Intent intent = new Intent(
										AddBankCardDetailActivity.this,
										WithdrawResultActivity.class);
								intent.putExtra("money", money);
								AddBankCardDetailActivity.this
										.startActivityForResult(
												intent,
												553);
							}
						} catch (Exception e) {
							// Reached when the body is not JSON or lacks state or msg. This is
							// handled the same way as a server failure.
							Toast(DrabenoApplication.getContext().getString(
									R.string.server_exception));
							AddBankCardDetailActivity.this.setResult(Activity.RESULT_OK);
							AddBankCardDetailActivity.this.finish();
						}

					}
				});
	}

	private void submitBankCard(final boolean withdraw) {
		// This dialog stays up through a chained submitWithdraw, which closes it itself.
		DrabenoAlertDialog.loadDialog(this);
		RequestParams params = new RequestParams();
		// Every field is read from cardBin, so the edited bank name and branch must already have
		// been copied into it.
		params.put("card_no",cardBin.card_no);
		params.put("bank_name", cardBin.bankname);
		params.put("branch_info", cardBin.branch_info);
		params.put("real_name", cardBin.real_name);
		params.put("card_type", cardBin.cardtype);

		if (



				!NetUtil.isNetworkAvailable()
				) {
			// Offline, the screen stays open so the user can submit again.
			DrabenoAlertDialog.closeDialog();
			Toast(DrabenoApplication.getContext().getString(R.string.net_unable_toast));
			return;
		}

		HttpUtil.postWithAuth("api/bankcard/submit", true, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								DrabenoAlertDialog.closeDialog();
								Toast(DrabenoApplication.getContext().getString(R.string.server_exception));
							}
						});

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							final Response response = new Response(new String(
									arg2));
							JSONObject jsonObject = response.getJSONObject();
							final int state = jsonObject.getInt("state");
							final String msg = jsonObject.getString("msg");
							// A failed state keeps the screen open with the server's msg, allowing
							// a retry.
							if (state != 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										DrabenoAlertDialog.closeDialog();
										Toast(msg);
									}
								});
							} else {
								// Only a success that carries data.id counts as registered. For
								// example, {"state":1,"msg":"ok","data":{"id":42}} calls
								// submitWithdraw(42) in withdraw mode, and otherwise finishes with
								// RESULT_OK.
								if (jsonObject.has("data")
										&& !jsonObject.isNull("data")) {
									JSONObject data = jsonObject
											.getJSONObject("data");
									if (data.has("id") && !data.isNull("id")) {

										if (withdraw) {
											submitWithdraw(data.getInt("id"));
										} else {
											DrabenoAlertDialog.closeDialog();
											AddBankCardDetailActivity.this
													.setResult(Activity.RESULT_OK);
											AddBankCardDetailActivity.this
													.finish();
										}
									}else{
										// A success without an id still shows msg and finishes
										// with RESULT_OK, and no withdrawal is attempted.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Toast(msg);
												DrabenoAlertDialog.closeDialog();
												AddBankCardDetailActivity.this.setResult(Activity.RESULT_OK);
												AddBankCardDetailActivity.this.finish();
											}
										});
										
									}

								} else {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast(msg);
											DrabenoAlertDialog.closeDialog();
											AddBankCardDetailActivity.this.setResult(Activity.RESULT_OK);
											AddBankCardDetailActivity.this.finish();
										}
									});
									
								}
							}
						} catch (Exception e) {
							// A parse failure closes the dialog but leaves the screen open.
							DrabenoAlertDialog.closeDialog();
							Toast(DrabenoApplication.getContext().getString(R.string.server_exception));
						}

					}
				});
	}

	/**
	 * The bank name is checked before the branch, so only the first missing field is reported.
	 * Both are trimmed, so input made only of spaces counts as empty.
	 */
	final void validateAndSubmit() {

		if (bankNameEdit.getText() == null
				|| TextUtils.isEmpty(bankNameEdit.getText().toString().trim())) {
			Toast(getResources().getString(R.string.input_your_bank_name));
		} else if (branchEdit.getText() == null
				|| TextUtils.isEmpty(branchEdit.getText().toString().trim())) {
			Toast(getResources().getString(R.string.input_your_branch_info));
		} else {
			cardBin.bankname = bankNameEdit.getText().toString().trim();
			cardBin.branch_info = branchEdit.getText().toString().trim();
			// The flag fixed in onCreate decides whether registration chains into a withdrawal.
			submitBankCard(withdraw);
		}
	}
}

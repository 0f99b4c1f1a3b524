/*
 * Shows the user's bound bank card with its number masked, and lets them add a card or delete the
 * current one. onCreate reads an Authinfo from the launching intent, or builds an empty one, and
 * draws it at once through initViews. It then asks the server for the current card. The reply
 * reaches the main thread as message 97 on the handler, which stores it in authInfo.card_detail
 * and redraws through showCardDetail. Deleting posts the card id and, on success, reloads the
 * card. A successful return from the add-card screen under request 129 sets RESULT_OK and closes
 * this screen.
 */
package com.caltevel.www.mywallet;

import com.caltevel.www.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.util.NetUtil;
import com.caltevel.www.entity.Authinfo;
import com.caltevel.www.entity.CardDetail;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class BankCardDetailActivity extends DrabenoActivity{
	private Button backButton, hiddenButton;
	private LinearLayout cardLayout, addLayout, deleteLayout;
	private TextView bankNameText, cardTypeText, cardNumberText;
	/**
	 * Shared by every path: initViews reads it, the handler replaces its card_detail, and
	 * deleteCard sends card_detail.id. onCreate makes sure it and its card_detail are non-null
	 * before any of these run.
	 */
	Authinfo authInfo;
	/**
	 * Holds the logged-out prompt from deleteCard, so a repeated tap dismisses the previous prompt
	 * before a new one is built.
	 */
	YMDialog2 dialog = null;
	
	/**
	 * Created with the activity, so it runs on the main thread; the network callbacks post message
	 * 97 here to update views, and other codes are ignored.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			case 97:
				// The server's card replaces the one from the intent, so a later delete sends the
				// server's card id.
				authInfo.card_detail = (CardDetail)msg.obj;
				showCardDetail(authInfo.card_detail);
				break;
			default:
				break;
			}
		}
	};
	
	private void initViews(){
		hiddenButton = (Button)findViewById(R.id.hidden_button);
		hiddenButton.setVisibility(View.GONE);
		backButton = (Button)findViewById(R.id.backButton);
		backButton.setBackgroundResource(R.drawable.left_arrow_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView)findViewById(R.id.titleview)).setText(getResources().getString(R.string.bank_card_detail));
		
		cardLayout = (LinearLayout)findViewById(R.id.cardLayout);
		bankNameText = (TextView)findViewById(R.id.bankNameText);
		cardTypeText = (TextView)findViewById(R.id.cardTypeText);
		cardNumberText = (TextView)findViewById(R.id.cardNumberText);
		findViewById(R.id.detailImage).setVisibility(View.GONE);
		
		addLayout = (LinearLayout)findViewById(R.id.addLayout);
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BankCardDetailActivity.this, AddBankCardActivity.class);
				intent.putExtra("withdraw", false);
				// The add screen receives idcard_detail under the key real_name, with withdraw set
				// to false; request code 129 is the one onActivityResult checks.
				intent.putExtra("real_name", authInfo.idcard_detail);
				startActivityForResult(intent, 129);
			}
		});
		deleteLayout = (LinearLayout)findViewById(R.id.deleteLayout);
		deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteCard();
			}
		});
		
		// Besides a card_no of at least four characters, which the substring calls below need, the
		// card panel here also requires bankcard_status 1; showCardDetail checks only the card.
		if(authInfo!=null && authInfo.bankcard_status == 1
				&& FieldVal.value(authInfo.card_detail.card_no).length() >= 4){
			cardLayout.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.GONE);
			
			bankNameText.setText(FieldVal.value(authInfo.card_detail.bank_name));
			if(2==authInfo.card_detail.card_type){
				cardTypeText.setText(getResources().getString(R.string.card_type_credit));
			}else if(1==authInfo.card_detail.card_type){
				cardTypeText.setText(getResources().getString(R.string.card_type_debit));
			}else{
				cardTypeText.setText("");
			}
			// The masked number keeps the first four and last four characters of card_no with a
			// fixed run of fifteen asterisks between them, so "6222021234567890123" displays as
			// "6222***************0123". A shorter number shows the add-card panel instead.
			String prefix = FieldVal.value(authInfo.card_detail.card_no).substring(0, 4);
			String suffix = authInfo.card_detail.card_no.substring(authInfo.card_detail.card_no.length()-4, authInfo.card_detail.card_no.length());
			cardNumberText.setText(prefix+"***************"+suffix);
		}
		else{
			cardLayout.setVisibility(View.GONE);
			addLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Draws the card panel, or the add-card panel when there is no card or card_no is shorter
	 * than the four characters that the mask keeps. Card type 2 shows as credit and 1 as debit;
	 * any other value leaves the type blank.
	 */
	final void showCardDetail(CardDetail cardDetail){
		if(cardDetail!=null && FieldVal.value(cardDetail.card_no).length() >= 4){
			cardLayout.setVisibility(View.VISIBLE);
			addLayout.setVisibility(View.GONE);
			
			bankNameText.setText(FieldVal.value(cardDetail.bank_name));
			if(2==cardDetail.card_type){
				cardTypeText.setText(getResources().getString(R.string.card_type_credit));
			}else if(1==cardDetail.card_type){
				cardTypeText.setText(getResources().getString(R.string.card_type_debit));
			}else{
				cardTypeText.setText("");
			}
			// The same masking as in initViews.
			String prefix = cardDetail.card_no.substring(0, 4);
			String suffix = cardDetail.card_no.substring(cardDetail.card_no.length()-4, cardDetail.card_no.length());
			cardNumberText.setText(prefix+"***************"+suffix);
		}
		else{
			cardLayout.setVisibility(View.GONE);
			addLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posts an empty parameter set and keeps the loading dialog up until a reply or failure. With
	 * state 1 and a data key, a card is built: an empty CardDetail when data is JSON null,
	 * otherwise one parsed from the object. The card goes to the handler as message 97. Any other
	 * state, or a missing data key, shows the server's msg instead.
	 */
	final void loadCardList(){
		DrabenoAlertDialog.loadDialog(this);
		RequestParams params = new RequestParams();
		if(NetUtil.isNetworkAvailable()){
			HttpUtil.postWithAuth("api/bankcard/getlist", true, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					// Closing the dialog before parsing means it closes whatever the reply
					// contains.
					runOnUiThread(new Runnable() {
						public void run() {
							DrabenoAlertDialog.closeDialog();
						}
					});
					Response r = null;
					try {
						r = new Response(new String(arg2));
						JSONObject d = r.getJSONObject();
						int retState = d.getInt("state");
						final String msg = d.getString("msg");
						if(retState==1){
							if(d.has("data")){
								CardDetail cardDetail = null;
								if(d.isNull("data")){
									cardDetail = new CardDetail();
								}else{
									JSONObject data = d.getJSONObject("data");
									cardDetail = new CardDetail(data);
								}
								Message conifg_msg = handler.obtainMessage(97);
								conifg_msg.obj = cardDetail;
								conifg_msg.sendToTarget();
							}
							else{
								runOnUiThread(new Runnable() {
									public void run() {
										Toast(msg);
									}
								});
							}
						}
						else{
							runOnUiThread(new Runnable() {
								public void run() {
									Toast(msg);
								}
							});
						}
					} catch (Exception e) {
						// A reply that is not the expected JSON, or lacks state or msg, ends here
						// with the generic connection-failed text.
						Toast(DrabenoApplication.getContext().getString(R.string.connect_faild_alert));
					} finally{
						// The Response is released whether parsing succeeded or threw; an error
						// during release is only printed.
						if(r!=null){
							try {
								r.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				@Override
				public void onFinish() {
					
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					runOnUiThread(new Runnable() {
						public void run() {
							DrabenoAlertDialog.closeDialog();
							Toast(DrabenoApplication.getContext().getString(R.string.connect_faild_alert));
						}
					});
				}
			});
		}
		else{
			// Without a network no request is made, so the dialog is closed straight away and the
			// check-connection text is shown.
			DrabenoAlertDialog.closeDialog();
			Toast(DrabenoApplication.getContext().getString(R.string.connect_faild_check_alert));
		}
	}
	
	/**
	 * With no logged-in user, builds a prompt whose confirm button dismisses it and calls exitApp.
	 * Otherwise it posts the user's uid and the card id from authInfo.card_detail to the delete
	 * endpoint.
	 */
	final void deleteCard(){
		if(DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext())==null){
			if(dialog!=null){
				dialog.dismiss();
			}
			dialog = new YMDialog2(this).setMessage(getResources().getString(R.string.logged_out)).setConfirmText(
					getResources().getString(R.string.login)).setCancelText(
					getResources().getString(R.string.cancel)).setOnConfirmListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							exitApp();
						}
					});
		}
		else{
			DrabenoAlertDialog.loadDialog(this);
			RequestParams params = new RequestParams();
			params.put("uid", DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext()).id);
			params.put("id", authInfo.card_detail.id);
			if(NetUtil.isNetworkAvailable()){
				HttpUtil.postWithAuth("api/bankcard/delete", true, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Response r = null;
						try {
							r = new Response(new String(arg2));
							JSONObject d = r.getJSONObject();
							int retState = d.getInt("state");
							final String msg = d.getString("msg");
							if(retState==1){
								// On success the loading dialog is left open here, because
								// loadCardList opens it again and closes it when its own reply
								// arrives. RESULT_OK is set without finishing, so the screen stays
								// to show the reloaded card.
								loadCardList();
								setResult(RESULT_OK);
							}
							else{
								runOnUiThread(new Runnable() {
									public void run() {
										DrabenoAlertDialog.closeDialog();
										Toast(msg);
									}
								});
							}
						} catch (Exception e) {
							// A failed parse closes the dialog here; in the non-success branch
							// above, it is closed on the UI thread together with the server's msg.
							DrabenoAlertDialog.closeDialog();
							Toast(DrabenoApplication.getContext().getString(R.string.connect_faild_alert));
						} finally{
							if(r!=null){
								try {
									r.release();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					@Override
					public void onFinish() {
						
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						runOnUiThread(new Runnable() {
							public void run() {
								DrabenoAlertDialog.closeDialog();
								Toast(DrabenoApplication.getContext().getString(R.string.connect_faild_alert));
							}
						});
					}
				});
			}
			else{
				DrabenoAlertDialog.closeDialog();
				Toast(DrabenoApplication.getContext().getString(R.string.connect_faild_check_alert));
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed add under request 129 passes RESULT_OK up and closes this screen; a
		// cancelled add leaves it as it was.
		if(129==requestCode && RESULT_OK==resultCode){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_card_detail_activity);
		// The card state arrives as a serialized Authinfo under the key authinfo.
		authInfo = (Authinfo)getIntent().getSerializableExtra("authinfo");
		// Without it, an empty Authinfo with an empty CardDetail stands in, so the card_detail
		// reads in initViews and deleteCard still have an object to use.
		if(authInfo == null){
			authInfo = new Authinfo();
			authInfo.card_detail = new CardDetail();
		}
		// initViews must run before loadCardList, because the redraw the handler triggers uses the
		// views that initViews looks up.
		initViews();
		loadCardList();
	}

}

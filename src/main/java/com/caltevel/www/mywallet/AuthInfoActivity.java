/*
 * Shows a user's progress through withdrawal verification in three steps (phone binding, ID-card
 * verification and bank card) and opens the screen that completes each step. On create it draws
 * the last known state from a static cache keyed by user id, then fetches fresh data from
 * "api/user/authinfo". The parsed result goes through a Handler to showAuthInfo, which redraws the
 * screen and refreshes the cache. Child screens are started with request codes 17 to 21, and their
 * results trigger a reload. When the overall status and all three step statuses equal 1, the
 * withdraw button shows and leaving the screen returns RESULT_OK.
 */
package com.caltevel.www.mywallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.util.NetUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.Authinfo;
import com.caltevel.www.entity.CardDetail;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.HashMap;

public class AuthInfoActivity extends DrabenoActivity{

	/*
	 * UI
	 */
	private TextView phoneStatusText;
	private TextView phoneDetailText;
	private TextView phoneBindButton;
	private TextView idCardStatusText;
	private TextView idCardDetailText;
	private TextView idCardAuthButton;
	private TextView bankCardStatusText;
	private TextView bankCardAddButton;
	private ImageView phoneStatusIcon;
	private ImageView idCardStatusIcon;
	private ImageView bankCardStatusIcon;
	private LinearLayout bankCardLayout;
	private TextView bankNameText;
	private TextView cardTypeText;
	private TextView cardNumberText;
	private TextView realNameText;
	private Button withdrawButton;
	private Button hiddenButton;
	private Button backButton;
	/*
	 * 认证信息缓存（按用户id）
	 */
	private static HashMap<Long, Authinfo> cache = new HashMap<Long, Authinfo>();
	/*
	 * 数据
	 */
	Authinfo authinfo;
	/**
	 * Holds the re-login prompt shown when no user is signed in; the confirm listener reads this
	 * field to dismiss the prompt before calling exitApp.
	 */
	YMDialog2 dialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authinfo);
		
		// With no current user this path returns before initViews, so the view fields stay null
		// and no load starts. authinfo also stays null, which is why onBackPressed checks it for
		// null.
		if (DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()) == null){
			if (dialog != null)
		    	dialog.dismissDialog();
			
			dialog = new YMDialog2(this)
		    .setTitle(getResources().getString(R.string.login_hint))
		    .setMessage(getResources().getString(R.string.repeat_user_hint))
		    .setConfirmText(getResources().getString(R.string.login_again))
		    .setOnConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismissDialog();
						exitApp();
					}
			});	    
			return ;
		}else{
			// The cached entry lets the screen draw the last known state before the request
			// answers. With no entry, an empty Authinfo with an empty CardDetail is used so
			// showAuthInfo can read card_detail fields without a null check.
			authinfo = cache.get(DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id);

			if (authinfo ==null){
				authinfo = new Authinfo();
			}
			if (authinfo.card_detail == null){
				authinfo.card_detail = new CardDetail();
			}
		}
		
		// initViews must come first, because the load result redraws through the view fields that
		// initViews fills in.
		initViews();
		loadAuthInfo();
	}
	
	/**
	 * A Handler made with no Looper binds to the thread that builds the activity, so handleMessage
	 * runs on the UI thread. Its messages carry a parsed Authinfo in obj, posted by loadAuthInfo's
	 * success callback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Authinfo authinfo = (Authinfo) msg.obj;
			showAuthInfo(authinfo);
		}
	};
	
	/*
	 * 初始化视图
	 */
	private void initViews(){
		backButton = (Button) this.findViewById(R.id.back_button);
		backButton.setBackgroundResource(R.drawable.back_button);
		backButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// RESULT_OK is set only when the overall status and the three step statuses are
				// all 1, the same test used by showAuthInfo for the withdraw button and by
				// onBackPressed.
				if (authinfo.status==1 && authinfo.phone_status==1 && authinfo.idcard_status ==1 && authinfo.bankcard_status==1){
					setResult(Activity.RESULT_OK);
				}
				finish();				
			}
			
		});
		((TextView)(this.findViewById(R.id.title_text))).setText(getResources().getString(R.string.withdrawal_authres));
		hiddenButton = (Button) this.findViewById(R.id.hidden_button);
		hiddenButton.setVisibility(View.GONE);
		// Hides the title bar's right-hand controls; this screen only offers going back.
		this.findViewById(R.id.right_linearlayout).setVisibility(View.GONE);		
		
		phoneStatusText = (TextView) this.findViewById(R.id.phonestatus_text);
		phoneDetailText = (TextView) this.findViewById(R.id.phonedetail_text);
		phoneBindButton = (TextView) this.findViewById(R.id.phonebind_text);
		phoneStatusIcon = (ImageView) this.findViewById(R.id.phone_icon);
		idCardStatusText = (TextView) this.findViewById(R.id.idcardstatus_text);
		idCardDetailText = (TextView) this.findViewById(R.id.idcarddetail_text);
		idCardAuthButton = (TextView) this.findViewById(R.id.idcardauth_text);
		idCardStatusIcon = (ImageView) this.findViewById(R.id.idcard_icon);
		bankCardStatusText = (TextView) this.findViewById(R.id.bankcardstatus_text);
		bankCardAddButton = (TextView) this.findViewById(R.id.bankcardadd_text);
		bankCardStatusIcon = (ImageView) this.findViewById(R.id.bankcard_icon);
		bankCardLayout = (LinearLayout) this.findViewById(R.id.bankcard_layout);
		bankNameText = (TextView) this.findViewById(R.id.bankcardname_text);
		cardTypeText = (TextView) this.findViewById(R.id.cardtype_text);
		cardNumberText = (TextView) this.findViewById(R.id.cardnumber_text);
		realNameText = (TextView) this.findViewById(R.id.realname_text);
		withdrawButton = (Button) this.findViewById(R.id.withdraw_button);
		if (getIntent().hasExtra("hideWithdraw")&&getIntent().getBooleanExtra("hideWithdraw", false)){
			withdrawButton.setVisibility(View.GONE);
		}else{
			withdrawButton.setVisibility(View.VISIBLE);
		}
		withdrawButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Passes the current authinfo to the withdrawal screen and sets RESULT_OK for the
				// caller. This screen closes only when it was started with the "withdraw" extra
				// set to true; otherwise it stays beneath the withdrawal screen.
				Intent intent = new Intent(AuthInfoActivity.this,CashWithdrawalActivity.class);
				intent.putExtra("authinfo", authinfo);
				startActivity(intent);	
				setResult(RESULT_OK);
				if (getIntent().getBooleanExtra("withdraw", false)){
					finish();
				}
			}

		});
		

		phoneBindButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AuthInfoActivity.this,BindPhoneActivity.class);
				// Request code 18: onActivityResult reloads when the binding screen returns
				// RESULT_OK.
				startActivityForResult(intent,18);
			}
			
		});
		
		idCardAuthButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Status 2 opens the result screen with code 21, which reloads on any result code.
				// Status 0 and every other value open the apply screen with code 19, which reloads
				// only on RESULT_OK.
				if (authinfo.idcard_status ==0){
					Intent intent = new Intent(AuthInfoActivity.this,RealNameAuthApplyActivity.class);
					startActivityForResult(intent,19);
				}else if(authinfo.idcard_status ==2){
					Intent intent = new Intent(AuthInfoActivity.this,RealNameAuthResultActivity.class);
					startActivityForResult(intent,21);
				}else{
					Intent intent = new Intent(AuthInfoActivity.this,RealNameAuthApplyActivity.class);
					startActivityForResult(intent,19);
				}
			}
			
		});

		bankCardAddButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The checks run in order: the phone must be bound, then the ID card verified, and
				// each failure toasts the missing step. Only bank status 0 or 3 opens
				// AddBankCardActivity, with code 17 and idcard_detail sent as "real_name". Any
				// other bank status does nothing on click.
				if (authinfo.phone_status!=1){
					Toast(DrabenoApplication.getContext().getString(R.string.phone_hint));
				}else if (authinfo.idcard_status!=1){
					Toast(DrabenoApplication.getContext().getString(R.string.authidcard_hint));
				}else if (authinfo.bankcard_status ==0 || authinfo.bankcard_status ==3){
					Intent intent = new Intent(AuthInfoActivity.this,AddBankCardActivity.class);
					intent.putExtra("withdraw", false);
					intent.putExtra("real_name", authinfo.idcard_detail);
					startActivityForResult(intent,17);
				}
							
			}
			
		});
		// Draws the cached or empty state at once, before the network load answers.
		showAuthInfo(authinfo);
		
	}
	
	/*
	 * 显示认证信息
	 */
	final void showAuthInfo(Authinfo authinfo){
		// Replacing the field makes the click handlers act on the newest data. This method runs
		// both at the end of initViews and from the handler.
		this.authinfo = authinfo;
		
		if (DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext())!=null){
			// The static map lives for the whole process, so reopening the screen for the same
			// user id starts from this state. If no user is signed in, nothing is cached and no
			// view changes.
			cache.put(DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id, this.authinfo);
			
			// Status 1 shows the bound number and the check icon and hides the bind button; any
			// other value shows the unbound text and the button.
			if (this.authinfo.phone_status ==1){
				phoneStatusText.setVisibility(View.GONE);
				phoneDetailText.setVisibility(View.VISIBLE);
				phoneDetailText.setText(this.authinfo.phone_detail);
				phoneBindButton.setVisibility(View.GONE);
				phoneStatusIcon.setVisibility(View.VISIBLE);
			}else{
				phoneStatusText.setVisibility(View.VISIBLE);
				phoneDetailText.setVisibility(View.GONE);
				phoneBindButton.setVisibility(View.VISIBLE);
				phoneStatusIcon.setVisibility(View.GONE);
			}
			
			if (this.authinfo.idcard_status ==1){
				idCardStatusText.setVisibility(View.GONE);
				idCardDetailText.setVisibility(View.VISIBLE);
				idCardDetailText.setText(this.authinfo.idcard_detail);
				idCardAuthButton.setVisibility(View.GONE);
				idCardStatusIcon.setVisibility(View.VISIBLE);
			}else{
				// For unverified states, the button label follows the click routing: 0 keeps the
				// layout's label, 2 shows the view-result label, and any other value shows the
				// real-name verification label.
				if (this.authinfo.idcard_status ==0){
					idCardStatusText.setVisibility(View.VISIBLE);
					idCardDetailText.setVisibility(View.GONE);
					idCardAuthButton.setVisibility(View.VISIBLE);
					idCardStatusIcon.setVisibility(View.GONE);
				}else if(this.authinfo.idcard_status ==2){
					idCardStatusText.setVisibility(View.VISIBLE);
					idCardDetailText.setVisibility(View.GONE);
					idCardAuthButton.setVisibility(View.VISIBLE);
					idCardAuthButton.setText(getResources().getString(R.string.idcard_show_result));
					idCardStatusIcon.setVisibility(View.GONE);
				}else{
					idCardStatusText.setVisibility(View.VISIBLE);
					idCardDetailText.setVisibility(View.GONE);
					idCardAuthButton.setVisibility(View.VISIBLE);
					idCardAuthButton.setText(getResources().getString(R.string.idcard_real_auth_button));
					idCardStatusIcon.setVisibility(View.GONE);
				}
					
			}
			
			if (this.authinfo.bankcard_status ==1){
				bankCardStatusText.setVisibility(View.GONE);
				bankCardAddButton.setVisibility(View.GONE);
				bankCardStatusIcon.setVisibility(View.VISIBLE);
				bankCardLayout.setVisibility(View.VISIBLE);
				// With a bound card, the card summary shows instead of the add-card list, and
				// tapping the summary opens BankCardDetailActivity with request code 20.
				this.findViewById(R.id.bankcard_list_layout).setVisibility(View.GONE);
				bankNameText.setText(FieldVal.value(this.authinfo.card_detail.bank_name));
				// card_type 2 is shown as credit and 1 as debit; any other value leaves the text
				// blank.
				if (2 == this.authinfo.card_detail.card_type){
					cardTypeText.setText(getResources().getString(R.string.credit_card));
				}else if (1 == this.authinfo.card_detail.card_type){
					cardTypeText.setText(getResources().getString(R.string.debit_card));
				}else{
					cardTypeText.setText("");
				}
				// The card number is masked as its first 4 and last 3 characters around twelve
				// asterisks, e.g. "6222123456789012345" shows as "6222************345"; a number
				// shorter than 4 characters is shown as it is.
				if (FieldVal.value(this.authinfo.card_detail.card_no).length() < 4) {
					cardNumberText.setText(FieldVal.value(this.authinfo.card_detail.card_no));
				} else {
					String front4 = FieldVal.value(this.authinfo.card_detail.card_no).substring(0, 4);
					String last3 = FieldVal.value(this.authinfo.card_detail.card_no).substring(this.authinfo.card_detail.card_no.length()-3, this.authinfo.card_detail.card_no.length());
					cardNumberText.setText(front4+"************"+last3);
				}
				realNameText.setText(FieldVal.value(this.authinfo.card_detail.real_name));
				this.findViewById(R.id.bank_card_show_layout).setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AuthInfoActivity.this, BankCardDetailActivity.class);
						intent.putExtra("authinfo", AuthInfoActivity.this.authinfo);
						startActivityForResult(intent, 20);
					}
				});
			}else{
				bankCardStatusText.setVisibility(View.VISIBLE);
				bankCardAddButton.setVisibility(View.VISIBLE);
				bankCardStatusIcon.setVisibility(View.GONE);				
				bankCardLayout.setVisibility(View.GONE);
				this.findViewById(R.id.bankcard_list_layout).setVisibility(View.VISIBLE);
				// Clearing the listener stops the summary row from opening the detail screen once
				// the card is no longer bound.
				this.findViewById(R.id.bank_card_show_layout).setOnClickListener(null);				
			}
			// For example, status 1, phone 1, ID card 2 and bank card 0 hides the button; it
			// appears only when all four values are 1.
			if (this.authinfo.status==1 && this.authinfo.phone_status==1 && this.authinfo.idcard_status ==1 && this.authinfo.bankcard_status==1){
				withdrawButton.setVisibility(View.VISIBLE);
			}else{
				withdrawButton.setVisibility(View.GONE);
			}
		}
	}
	
	/*
	 * 加载认证信息
	 */
	private void loadAuthInfo(){
		// The loading dialog opens before the network check, so both the request path and the
		// offline path must close it.
		DrabenoAlertDialog.loadDialog(this);		
		final RequestParams params = new RequestParams();
		if (NetUtil.isNetworkAvailable()){						
			HttpUtil.getWithAuth("api/user/authinfo", true, params, new AsyncHttpResponseHandler(){

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// The failure path closes the dialog and shows the generic error on the UI
					// thread; the screen keeps its current data.
					runOnUiThread(new Runnable(){

						@Override
						public void run() {
							DrabenoAlertDialog.closeDialog();
							Toast(DrabenoApplication.getContext().getString(R.string.exception_hint));
						}
						
					});
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					// The dialog closes as soon as a reply arrives, before parsing, so it is gone
					// whatever the parse outcome.
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							DrabenoAlertDialog.closeDialog();
						}	
					});
						
					Response response = null;
					try{
						response = new Response(new String(arg2));
						JSONObject jsonObject = response.getJSONObject();
						int state = jsonObject.getInt("state");
						final String msg = jsonObject.getString("msg");
						// A state other than 1, or state 1 with a missing or null "data", only
						// toasts the server's msg and leaves the screen unchanged.
						if (state !=1){
								runOnUiThread(new Runnable(){

									@Override
									public void run() {								
										Toast(msg);
									}
									
								});
						}else{
							if (!jsonObject.has("data") || jsonObject.isNull("data")){
								runOnUiThread(new Runnable(){

									@Override
									public void run() {								
										Toast(msg);
									}
									
								});				
							}else{
								JSONObject data = jsonObject.getJSONObject("data");
								Message message = handler.obtainMessage();
								authinfo = new Authinfo(data);
								// A missing or null card_detail becomes an empty CardDetail, so
								// showAuthInfo can read bank_name, card_type and card_no without
								// null checks.
								if (data.has("card_detail") && !data.isNull("card_detail")){
									authinfo.card_detail = new CardDetail(data.getJSONObject("card_detail"));
								}
								else{
									authinfo.card_detail = new CardDetail();
								}
								
								message.obj = authinfo;
								// The handler passes message.obj to showAuthInfo, which redraws
								// the screen and stores the result in the cache.
								message.sendToTarget();
							}		
						}
					}catch(Exception e){
						// Any parse error, such as a missing "state" or "msg" key, ends with the
						// generic error toast.
						Toast(DrabenoApplication.getContext().getString(R.string.exception_hint));
					}finally{
						// The response is released in finally, whether or not parsing succeeded; a
						// failure to release is only printed.
						if (response!=null){
							try {
								response.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}												
				}
			});
		}else{
			// Offline, no request is sent: the dialog closes at once and a network-error toast is
			// shown.
			DrabenoAlertDialog.closeDialog();
			Toast(DrabenoApplication.getContext().getString(R.string.interneterror_hint));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Codes 17 to 20 reload only on RESULT_OK, so backing out of those child screens keeps the
		// current data.
		if (Activity.RESULT_OK == resultCode && 17 == requestCode){
			loadAuthInfo();
		}
		
		if (Activity.RESULT_OK == resultCode && 18 == requestCode){
			loadAuthInfo();
		}
		
		if (Activity.RESULT_OK == resultCode && 19 == requestCode){
			loadAuthInfo();
		}
		
		if (Activity.RESULT_OK == resultCode && 20 == requestCode){
			loadAuthInfo();
		}
		
		// 查看实名认证结果返回后，无论结果码如何都刷新
		if (21 == requestCode){
			loadAuthInfo();
		}
	}
	
	
	@Override
	public void onBackPressed() {		
		// Uses the same all-statuses-1 test as the back button, so the system back key and the
		// on-screen back button give the caller the same result.
		if (authinfo != null && authinfo.status==1 && authinfo.phone_status==1 && authinfo.idcard_status ==1 && authinfo.bankcard_status==1){
			setResult(Activity.RESULT_OK);
		}
		super.onBackPressed();
	}
}

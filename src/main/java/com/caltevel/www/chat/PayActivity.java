/*
 * Lets the user pay an amount for a target by free money, balance or WeChat Pay, and reports
 * success back to the screen that opened it. onCreate reads the trade details from the launching
 * Intent, registers the WeChat API and a receiver for the pay callback broadcast, then calls
 * initViews to wire the choice rows and buttons. The pay button branches on payType: free money
 * goes through ShoutManager, while balance and WeChat go through PayManager.requestPay. For
 * WeChat, the returned sign is turned into a PayReq for the WeChat app, and the outcome comes back
 * later as a broadcast. On success the keyword is stored on the current user, KEYWORD_BUY_SUCC is
 * broadcast, and the free-money and WeChat paths set result 1001 and finish.
 */
package com.caltevel.www.chat;

import com.caltevel.www.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoException;
import com.drabeno.config.Conf;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.PayManager;
import com.drabeno.service.managers.ShoutManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Pay;
import com.caltevel.www.pay.BaseHelper;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qcloud.timchat.utils.KeyConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends DrabenoActivity{
	
	/**
	 * Filled from the "money", "tradecode" and "id" extras in onCreate; money and targetId default
	 * to 0 when the extra is absent.
	 */
	double money;
	String tradeCode;
	long targetId;
	
	private Button backButton,cancelButton,payButton,hideButton;
	private LinearLayout freeLayout,wechatLayout,balanceLayout;
	
	RadioButton freeRadio,wechatRadio,balanceRadio;
	
	/**
	 * When non-empty after a successful payment, the keyword is written into user.hot_keywords and
	 * saved; user is the current user loaded in onCreate.
	 */
	String keyword;
	User user;
	
	//支付参数
	// -1: nothing chosen, 0: free money, 1: balance, 2: WeChat pay
	int payType=-1;
	/**
	 * Taken from the "paytype" extra and sent to requestPay as the action; an empty value is
	 * replaced by "consume".
	 */
	String payAction="";
	PayActivity activity=this;

	/**
	 * Created when the activity is constructed, but only registered with Conf.WX_APP_ID in
	 * onCreate, before any request can be sent.
	 */
	final IWXAPI wxApi=WXAPIFactory.createWXAPI(this, null);
	/**
	 * Looks views up by id, so it must run after setContentView; onCreate calls it last so
	 * keyword, user and the trade fields are set before any click handler can fire.
	 */
	private void initViews() {
		hideButton=(Button)activity.findViewById(R.id.title_bar_top_middle);
		hideButton.setVisibility(View.GONE);
		
		backButton=(Button)activity.findViewById(R.id.title_bar_top_left);
		backButton.setBackgroundResource(R.drawable.btn_back_bg);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		((TextView)findViewById(R.id.title_bar_middle)).setText("支付");
		
		freeLayout=(LinearLayout)findViewById(R.id.pay_type_freemoney);
		wechatLayout=(LinearLayout)findViewById(R.id.pay_type_wechat_pay);
		balanceLayout=(LinearLayout)findViewById(R.id.pay_type_balance_pay);
				
		freeRadio=(RadioButton)findViewById(R.id.pay_type_radio_freemoney);
		wechatRadio=(RadioButton)findViewById(R.id.pay_type_radio_wechat_pay);
		balanceRadio=(RadioButton)findViewById(R.id.pay_type_radio_balance_pay);
		
		// A row click and a click on its radio do the same thing: set all three radios by hand so
		// exactly one stays checked, and record the matching payType.
		freeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeRadio.setChecked(true);
				wechatRadio.setChecked(false);
				balanceRadio.setChecked(false);
				payType=0;
			}
		});
		
		freeRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeRadio.setChecked(true);
				wechatRadio.setChecked(false);
				balanceRadio.setChecked(false);
				payType=0;
			}
		});
		wechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeRadio.setChecked(false);
				wechatRadio.setChecked(true);
				balanceRadio.setChecked(false);
				payType=2;
			}
		});
		
		wechatRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeRadio.setChecked(false);
				wechatRadio.setChecked(true);
				balanceRadio.setChecked(false);
				payType=2;
			}
		});
		
		balanceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeRadio.setChecked(false);
				wechatRadio.setChecked(false);
				balanceRadio.setChecked(true);
				payType=1;
			}
		});
		
		balanceRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeRadio.setChecked(false);
				wechatRadio.setChecked(false);
				balanceRadio.setChecked(true);
				payType=1;
			}
		});
		cancelButton=(Button)findViewById(R.id.pay_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		payButton=(Button)findViewById(R.id.pay_button);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// payType still at -1 means nothing was chosen, so only a prompt is shown and no
				// request is made.
				if(payType<0){
					Toast("选择支付方式");
				}else if(payType==0){
					// The loading dialog stays up until one of the listener callbacks closes it.
					DrabenoAlertDialog.loadDialog(activity);
					RequestParams params=new RequestParams();
					params.put("id", targetId);
					params.put("tradecode", tradeCode);
					ShoutManager.getInstance().payWithFreeMoney(params, new DrabenoManager_I.OnAsynInsertListener() {
						@Override
						public void onInsertDone(String msg) {
							DrabenoAlertDialog.closeDialog();
							// This path appends to the existing keywords with a space, e.g. "a b"
							// plus "c" gives "a b c"; the balance and WeChat paths replace the
							// field with the keyword.
							if(!TextUtils.isEmpty(keyword)){
								DrabenoDBHelper<User> _DB=new DrabenoDBHelper<User>(User.class);
								user.hot_keywords=user.hot_keywords+" "+keyword;
								_DB.save(user);
								_DB.close();
								sendBroadcast(new Intent(KeyConstant.KEYWORD_BUY_SUCC));
							}
							final YMDialog2 dialog = new YMDialog2(activity);
							BaseHelper.showDialog(activity,"提示", "余额支付成功",
									android.R.drawable.ic_dialog_alert, dialog,
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											// Result code 1001 with action "1" is the same result
											// the WeChat receiver sets, so the caller can treat
											// both successes alike.
											Intent i=new Intent();
											i.setAction("1");
											activity.setResult(1001,i);
											closeActivity();
										}
									});
						}
						
						@Override
						public void OnAsynRequestFail(String code, String msg) {
							Toast(msg);
							DrabenoAlertDialog.closeDialog();
						}
					});
				}else if(payType==1||payType==2){
					DrabenoAlertDialog.loadDialog(activity);
					// targetId is passed as a decimal string, e.g. 42 becomes "42", and payType (1
					// or 2) goes along so the request tells balance from WeChat.
					PayManager.getInstance().requestPay(payAction.equals("") || payAction==null ?"consume":payAction,new StringBuilder(String.valueOf(targetId)).toString(),money, payType, new DrabenoManager_I.OnAsynGetOneListener() {
						@Override
						public void OnGetOneDone(DrabenoEntity_I item) {
							DrabenoAlertDialog.closeDialog();
							Pay p=(Pay)item;
							// A sign that FieldVal.value reduces to "" counts as failure for both
							// methods and only shows the retry toast.
							if(!FieldVal.value(p.sign).equals("")){
								if(payType==1){
									if(!TextUtils.isEmpty(keyword)){
										DrabenoDBHelper<User> _DB=new DrabenoDBHelper<User>(User.class);
										user.hot_keywords=keyword;
										_DB.save(user);
										sendBroadcast(new Intent(KeyConstant.KEYWORD_BUY_SUCC));
									}
								}else if(payType==2){
									// the sign holds the JSON parameters of the WeChat pay request
									Response result=new Response(new String(p.sign));
									try {
										JSONObject json=result.getJSONObject();
										PayReq req = new PayReq();
										// A missing key becomes an empty string instead of
										// throwing; getString on a present key can still throw
										// JSONException.
										req.appId = json.has("appid") ? json.getString("appid") : "";
										req.partnerId = json.has("partnerid") ? json.getString("partnerid") : "";
										req.prepayId = json.has("prepayid") ? json.getString("prepayid") : "";
										req.packageValue =  json.has("package") ? json.getString("package") : "";
										req.nonceStr =  json.has("noncestr") ? json.getString("noncestr") : "";
										req.timeStamp = json.has("timestamp") ? json.getString("timestamp") : "";
										req.sign =  json.has("sign") ? json.getString("sign") : "";
										// Only hands the request to the WeChat app; the payment
										// result arrives later as a "we.chat.pay.callback"
										// broadcast handled by payCallbackReceiver.
										wxApi.sendReq(req);
									} catch (DrabenoException e) {
										// Both parse failures show the same retry toast; the
										// loading dialog was already closed at the start of
										// OnGetOneDone.
										e.printStackTrace();
										Toast("支付失败,重新提交!");
									} catch (JSONException e) {
										e.printStackTrace();
										Toast("支付失败,重新提交!");
									}
								}
							}else{
								Toast("支付失败,重新提交!");
							}
						}
						
						@Override
						public void OnAsynRequestFail(String code, String msg) {
							Toast(msg);
							DrabenoAlertDialog.closeDialog();
						}
					});
				}
			}
		});
	}
	/**
	 * Back, cancel, the title back button and onBackPressed all come here, so every exit uses the
	 * same left-to-right animations.
	 */
	final void closeActivity() {
		activity.finish();
		overridePendingTransition(R.anim.in_left_to_right, R.anim.out_left_to_right);
	}
	@Override
	public void onBackPressed() {
		closeActivity();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		Intent i=activity.getIntent();
		tradeCode=i.getStringExtra("tradecode");
		targetId=i.getLongExtra("id", 0);
		money=i.getDoubleExtra("money", 0);
		payAction=i.hasExtra("paytype") ? i.getStringExtra("paytype"):"";
		// Registration must come before the receiver is set up and any PayReq is sent.
		wxApi.registerApp(Conf.WX_APP_ID);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("we.chat.pay.callback");
		// Registered here and unregistered in onDestroy; the two calls must stay paired or Android
		// reports a leaked receiver.
		registerReceiver(payCallbackReceiver, intentFilter);
		keyword=i.getStringExtra("keyword");
		user=DrabenoService.getInstance().getCurrentUser(this);
		initViews();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (payCallbackReceiver != null) {
			unregisterReceiver(payCallbackReceiver);
		}
	}
	// WeChat pay result; errCode "0" means the payment succeeded
	private BroadcastReceiver payCallbackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("we.chat.pay.callback".equals(intent.getAction())){
				// A missing extra becomes "", which is not "0", so any non-success code leaves the
				// activity open for another try.
				String errorcode=intent.hasExtra("errCode") ? intent.getStringExtra("errCode"):"";
				if(errorcode.equals("0")){
					// the keyword counts as bought only once WeChat reports the payment made
					if(!TextUtils.isEmpty(keyword)){
						DrabenoDBHelper<User> _DB=new DrabenoDBHelper<User>(User.class);
						user.hot_keywords=keyword;
						_DB.save(user);
						sendBroadcast(new Intent(KeyConstant.KEYWORD_BUY_SUCC));
					}
					// Matches the free-money success result, code 1001 with action "1".
					Intent i=new Intent();
					i.setAction("1");
					activity.setResult(1001,i);
					activity.finish();
				}
			}
		}
	};
}

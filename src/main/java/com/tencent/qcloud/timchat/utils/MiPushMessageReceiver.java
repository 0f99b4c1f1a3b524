package com.tencent.qcloud.timchat.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.basic.DrabenoException;
import com.drabeno.config.AppConfiguration;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.User;
import com.drabeno.http.Response;
import com.drabeno.service.lbs.AppUtils;
import com.drabeno.service.managers.PushManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.NetUtil;
import com.caltevel.www.entity.NearHintMsg;
import com.loopj.android.http.RequestParams;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushToken;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {
	private final String TAG = MiPushMessageReceiver.class.getSimpleName()
			+ "--";
	private  String deviceMan = Build.MANUFACTURER;// 品牌
	private DrabenoDBHelper<NearHintMsg> nearHintMsgDB = null;
	private long mBussId = Long.parseLong(AppConfiguration.getBussId());

	private String mRegId;
	private String mTopic;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;

	@Override
	public void onReceivePassThroughMessage(Context context,
			MiPushMessage message) {
		getString(message.c(), context);
		if (!TextUtils.isEmpty(message.e())) {
			mTopic = message.e();
		} else if (!TextUtils.isEmpty(message.d())) {
			mAlias = message.d();
		}
		Log.e(TAG, "regId: " + mRegId + " | topic: " + mTopic + " | alias: "
				+ mAlias + " | account: " + mAccount + " | starttime: "
				+ mStartTime + " | endtime: " + mEndTime);
	}

	private String[] getNotificationContent(String payloadStr) {
		Response payload = null;
		try {
			Log.e("getNotificationContent", "payloadStr: "+payloadStr);
			payload = new Response(payloadStr);
			JSONObject params = payload.getJSONObject();
			String title = params.has("title") ? params.getString("title") : "";
			String description = params.has("description") ? params
					.getString("description") : "";
			String key_type = params.has("key_type") ? params
					.getString("key_type") : "";
			String key_value = params.has("key_value") ? params
					.getString("key_value") : "";
			return new String[] { title, description, key_type, key_value };
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If the Response constructor threw, payload is still null here; the resulting
				// NullPointerException is swallowed by the empty catch, and the method returns
				// null.
				payload.release();
			} catch (Exception e) {
			}
		}

		return null;

	}

	@SuppressLint("SimpleDateFormat")
	private static String getSimpleDate() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
		return format.format(new Date());
	}

	/**
	 * Dispatches a payload by key_type: "5" only signals a roster message update; every other type
	 * is recorded as the newest top message and broadcast on "getui_push_sys_msg", then "6" (only
	 * when isLike is "1") and "7" store a NearHintMsg, and all remaining types mark a notice
	 * unread. Any parse failure ends processing silently in the outer catch.
	 */
	private void getString(String payloadStr, Context context) {
		Response payload = null;
		try {

			Log.e("MiPushMessageReceiver", "payloadStr:" + payloadStr);
			payload = new Response(payloadStr);
			JSONObject params = payload.getJSONObject();
			String title = params.has("title") ? params.getString("title") : "";
			String description = params.has("description") ? params
					.getString("description") : "";
			String key_type = params.has("key_type") ? params
					.getString("key_type") : "";
			String key_value = params.has("key_value") ? params
					.getString("key_value") : "";

			if (key_type != null && key_type.equals(String.valueOf(5)))
			{
				// Only a value shaped like a JSON object triggers the update broadcast; an empty
				// or non-object key_value for type 5 is ignored.
				if (!TextUtils.isEmpty(key_value) && key_value.startsWith("{")
						&& key_value.endsWith("}"))// 判断该字符串是否是json对象
				{
					context.sendBroadcast(new Intent(
							"roster.receive.update.hyh.message"));
				}
			} else {
				// The map is cleared before the put, so it holds only the latest message at any
				// time.
				DrabenoApplication.newTopMsgMap.clear();
				DrabenoApplication.newTopMsgMap.put(key_value, key_type);

				DrabenoApplication.systemSp.edit() //
						.putString(key_value, key_type).commit();

				// 有系统消息存在
				Intent msgIntent = new Intent("getui_push_sys_msg");
				msgIntent.putExtra("flag", "notification");
				msgIntent.putExtra("title",
						title.startsWith("[订单]") ? title.substring("[订单]"
								.length()) : title);
				msgIntent.putExtra("description", description);
				msgIntent.putExtra("key_value", key_value);
				msgIntent.putExtra("key_type", key_type);

				context.sendBroadcast(msgIntent);
				Log.e("MiPushMessageReceiver", "key_type:" + key_type);
				if (key_type != null && key_type.equals("6")) {

					try {
						// key_value for types 6 and 7 is itself a JSON string; if it fails to
						// parse as a DrabenoException, only this branch is abandoned, after the
						// "getui_push_sys_msg" broadcast has already gone out.
						JSONObject comment = new Response(key_value).getJSONObject();
						String isLike = comment.has("isLike") ? comment
								.getString("isLike") : "";
						if (isLike.equals("1")) {
							nearHintMsgDB = new DrabenoDBHelper<NearHintMsg>(
									NearHintMsg.class);
							NearHintMsg m = new NearHintMsg(comment);
							m.isRead = 0;
							nearHintMsgDB.save(m);
							Intent intent1 = new Intent();
							intent1.setAction("roster.like_comment_action");
							context.sendBroadcast(intent1);
						}
					} catch (DrabenoException e) {
						e.printStackTrace();
					} finally {
						try {
							// Closes the outer payload early and nulls it, so the outer finally
							// then calls close on null and that exception is swallowed there.
							payload.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
						payload = null;
					}
				} else if (key_type != null && key_type.equals("7")) {
					try {
						Log.e("GetuiPushReceiver", "评论");
						nearHintMsgDB = new DrabenoDBHelper<NearHintMsg>(
								NearHintMsg.class);
						JSONObject comment = new Response(key_value).getJSONObject();
						NearHintMsg m = new NearHintMsg(comment);
						m.isRead = 0;
						nearHintMsgDB.save(m);

						Intent intent = new Intent();
						intent.setAction("roster.like_comment_action");
						context.sendBroadcast(intent);
					} catch (DrabenoException e) {
						e.printStackTrace();
					} finally {
						try {
							payload.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
						payload = null;
					}
				} else {
					if (key_type != null && key_type.equals("3"))// 政府公告
					{
						boolean flag = false;
						SharedPreferences sp_gov = context.getSharedPreferences(
								"system_gov_notice", Context.MODE_PRIVATE);
						// A government notice is counted once per key_value: if the flag is
						// already stored as true, neither the flag nor hintCount changes again on
						// a repeated push.
						if (sp_gov.contains("noticeUnread" + key_value)) {
							flag = sp_gov.getBoolean("noticeUnread" + key_value,
									true);
						}
						if (!flag) {
							sp_gov.edit().putBoolean("noticeUnread" + key_value,
									true).commit();
							sp_gov.edit().putLong("hintCount", sp_gov.getLong("hintCount", 0) + 1).commit();

							SharedPreferences sp = context.getSharedPreferences(
									"systemSetting", Context.MODE_PRIVATE);
							long hintCount = sp.getLong("hintCount", 0) + 1;
							// Guards the counter against wrapping negative after Long.MAX_VALUE
							// increments.
							if (hintCount < 0)
								hintCount = 0;
							sp.edit().putLong("hintCount", hintCount).commit();
						}
					} else
					{
						SharedPreferences sp = context.getSharedPreferences(
								"system_hyh_notice", Context.MODE_PRIVATE);
						sp.edit().putBoolean("noticeUnread" + key_value, true)
								.commit();
					}

					Intent i = new Intent();
					i.setAction("roster.system_request");
					// Sent through the application context rather than the receiver context, so it
					// does not depend on the lifetime of the context passed in.
					DrabenoApplication.getContext().sendBroadcast(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				payload.release();
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.e(TAG, "onCommandResult is called. " + message.toString());
		// a() is the command name, b() its arguments and c() the result code; 0 means success, and
		// d() holds the reason text.
		String command = message.a();
		List<String> arguments = message.b();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		Log.e(TAG, "cmd: " + command + " | arg1: " + cmdArg1 + " | arg2: "
				+ cmdArg2 + " | result: " + message.c() + " | reason: "
				+ message.d());
		// Each branch records state only when the command succeeded; failed results are only
		// logged. The unset commands store the argument they received rather than clearing the
		// field.
		if ("register".equals(command)) {
			if (message.c() == 0L) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (message.c() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.c() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("set-account".equals(command)) {
			if (message.c() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("unset-account".equals(command)) {
			if (message.c() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.c() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.c() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.c() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}
		Log.e(TAG, "regId: " + mRegId + " | topic: " + mTopic + " | alias: "
				+ mAlias + " | account: " + mAccount + " | starttime: "
				+ mStartTime + " | endtime: " + mEndTime);
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		Log.e(TAG, "onNotificationMessageArrived is called. "
				+ message.toString());
		Log.e(TAG, getSimpleDate() + " " + message.c());
		getString(message.c(), context);
		if (!TextUtils.isEmpty(message.e())) {
			mTopic = message.e();
		} else if (!TextUtils.isEmpty(message.d())) {
			mAlias = message.d();
		}
		Log.e(TAG, "regId: " + mRegId + " | topic: " + mTopic + " | alias: "
				+ mAlias + " | account: " + mAccount + " | starttime: "
				+ mStartTime + " | endtime: " + mEndTime);
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		Log.e(TAG, "onNotificationMessageClicked is called. "
				+ message.toString());
		Log.e(TAG, getSimpleDate() + " " + message.c());
		if (!TextUtils.isEmpty(message.e())) {
			mTopic = message.e();
		} else if (!TextUtils.isEmpty(message.d())) {
			mAlias = message.d();
		}
		// Returns null when the payload cannot be parsed; both paths below then send an Intent
		// without extras.
		String description_title[] = getNotificationContent(message.c());// 得到通知内容
		// When the app is in the foreground and the main activity exists, the notification is
		// delivered as broadcasts; otherwise the welcome activity is started.
		if (AppUtils.isAppForeground()
				&& DrabenoApplication.isZhuyeActivityExist)// 判断应用是否处于前台、后台
		{
			Intent i = new Intent("getui_push_sys_msg");
			if (description_title != null && description_title.length == 4) {
				i.putExtra("flag", "notification");
				i.putExtra("title",
						description_title[0].startsWith("[订单]") ? description_title[0]
								.substring("[订单]".length())
								: description_title[0]);
				i.putExtra("description", description_title[1]);
				i.putExtra("key_type", description_title[2]);
				i.putExtra("key_value", description_title[3]);
			}
			context.sendBroadcast(i);
			// Type "5" refreshes the roster messages; any other type asks for system requests to
			// be reloaded.
			if (description_title != null && description_title.length == 4) {
				if (description_title[2] != null
						&& description_title[2].equals(String.valueOf(5)))
				{
					context.sendBroadcast(new Intent(
							"roster.receive.update.hyh.message"));
				} else {
					Intent intent = new Intent();
					intent.setAction("roster.system_request");
					DrabenoApplication.getContext().sendBroadcast(intent);
				}
			}
		} 
		else
		{
			Intent i = new Intent();
			if (description_title != null && description_title.length == 4) {

				i.putExtra("flag", "notification");
				i.putExtra("title",
						description_title[0].startsWith("[订单]") ? description_title[0]
								.substring("[订单]".length())
								: description_title[0]);
				i.putExtra("description", description_title[1]);
				i.putExtra("key_type", description_title[2]);
				i.putExtra("key_value", description_title[3]);
			}
			// The second setFlags call replaces this value, so only FLAG_ACTIVITY_NEW_TASK
			// remains; that flag is what allows starting an activity from a receiver context.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Targets the activity by explicit package and class name, so a rename of either
			// breaks the launch.
			i.setClassName("com.caltevel.www", "com.caltevel.www.WelcomeActivity");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		
		}

		Log.e(TAG, "regId: " + mRegId + " | topic: " + mTopic + " | alias: "
				+ mAlias + " | account: " + mAccount + " | starttime: "
				+ mStartTime + " | endtime: " + mEndTime);
	}

	@Override
	public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Log.e(TAG, "onReceiveRegisterResult is called. " + message.toString());
		String command = message.a();
		List<String> arguments = message.b();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		Log.e(TAG, "cmd: " + command + " | arg: " + cmdArg1 + " | result: "
				+ message.c() + " | reason: " + message.d());
		if ("register".equals(command)) {
			if (message.c() == 0L) {
				mRegId = cmdArg1;
				// Reports the new registration id to the server for the logged-in user
				// (isUpdatePushInfo is true, so it is always sent), then hands the same id to TIM
				// as the offline push token under mBussId.
				pushInfo(true, mRegId, tm.getDeviceId());

				// 更新MiPushToken
				TIMOfflinePushToken miToken = new TIMOfflinePushToken();
				miToken.setToken(mRegId);
				miToken.setBussid(mBussId);
				TIMManager.getInstance().setOfflinePushToken(miToken);
			}
		}
		Log.e(TAG, "regId: " + mRegId + " | topic: " + mTopic + " | alias: "
				+ mAlias + " | account: " + mAccount + " | starttime: "
				+ mStartTime + " | endtime: " + mEndTime);
	}

	/**
	 * Returns the most recent user row with islogin=1, or null when none exists; the helper is
	 * closed on both paths.
	 */
	private User getCurrentLoginUser(Context context) {
		User loginUser = null;
		DrabenoDBHelper<User> userDB = new DrabenoDBHelper<User>(User.class);
		ArrayList<User> loginList = userDB.query("islogin=1", 1, "id desc");
		if (loginList != null && loginList.size() >= 1) {
			loginUser = loginList.get(0);
			userDB.close();
		} else {
			userDB.close();
		}

		return loginUser;
	}

	private void pushInfo(final boolean isUpdatePushInfo,
			final String getui_cid, final String devicetoken) {
		Log.e(TAG, "cid: " + getui_cid);

		final User myInfo = getCurrentLoginUser(DrabenoApplication
				.getContext());
		if (myInfo != null) {

			final SharedPreferences sharedPreferences = DrabenoApplication
					.getContext().getSharedPreferences(
							"baiduPushInfo_user_" + myInfo.id,
							Context.MODE_PRIVATE);
			int isUserSubmit = sharedPreferences.getInt("isUserSubmit", 0);// 是否上传PushId
			// Proceeds when an update is forced or the id has not yet been submitted for this
			// user; skips only when neither holds.
			if (!(isUpdatePushInfo || isUserSubmit <= 0))
				return;

			// With no network nothing is sent and isUserSubmit stays unchanged, so a later call
			// can retry.
			if (NetUtil.isNetworkAvailable()) {
				RequestParams p = new RequestParams();
				p.put("push_type", "android");
				p.put("devicetoken", devicetoken);
				p.put("user_id", myInfo.id);
				p.put("channel_id", "");
				p.put("brand", deviceMan);// 品牌
				p.put("getui_clientid", getui_cid);

				// Business accounts and ordinary users are placed in different groups through the
				// SDK call, depending on isbusiness.
				if (myInfo.isbusiness == 1) {
					MiPushClient.b(DrabenoApplication.getContext(),
					 "business", null);
				} else {
					MiPushClient.b(DrabenoApplication.getContext(),
					 "user", null);
				}

				// The callback is invoked with the server code: "1" records a successful
				// submission for this user; any other code resets the flag so the next call
				// uploads again.
				PushManager.getInstance().uploadPushInfo(p,
						new DrabenoManager_I.OnAsynRequestFailListener() {

							@Override
							public void OnAsynRequestFail(String code, String msg) {
								if (code.equals("1"))// 是否上传PushId成功
								{
									Editor editor = sharedPreferences.edit();
									editor.putInt("isUserSubmit", 1);
									editor.commit();
									DrabenoApplication.instance.isSettingPushInfo = true;
								} else {
									Editor editor = sharedPreferences.edit();
									editor.putInt("isUserSubmit", 0);
									editor.commit();
									DrabenoApplication.instance.isSettingPushInfo = false;
								}
							}
						});
			}

		}
	}
}

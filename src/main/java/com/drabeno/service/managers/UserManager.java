/*
 * Sends each user request to an api/login or api/user path through HttpUtil.postWithAuth, always
 * with true as its second argument. It hands the answer to a handler object built with this
 * manager and the caller's listener, so results reach callers through callbacks rather than return
 * values. The sign-in flows share one LoginResponseParser, which turns a sign-in body into either
 * a failure report or a local sign-in. A single manager is made lazily by getInstance and kept in
 * a static field. getUserInfo(UserObjectResult) is the one in-class chain: it rides on
 * checkUserStatus and converts the User it receives into a PersonalInfo.
 */
package com.drabeno.service.managers;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.basic.DrabenoBaseError;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynProgressListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestFailListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.contract.UserObjectResult;
import com.drabeno.entity.PersonalInfo;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.caltevel.www.R;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Client for the user endpoints: sign-up, sign-in (account, third party, re-login after binding),
 * verification codes, the user's profile, status and business application, location, device
 * binding and the friend look-ups. Every request goes out through HttpUtil with the client
 * credentials (and the token once signed in); each answer is read by the handler made for it,
 * which reports to the listener given here.
 */
public class UserManager {

	/**
	 * Stays null until the first getInstance call, then holds the manager that every later caller
	 * gets.
	 */
	static UserManager instance = null;

	/** Reads a sign-in answer and signs the user in locally and to IM (see UserManager$3). */
	final LoginResponseParser responseParser = new LoginResponseParser();

	public static UserManager getInstance() {
		// Created on the first call only, so every caller shares this object and its
		// responseParser.
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/**
	 * Reads the body of a sign-in answer: a state other than 1 reports the server's msg, otherwise
	 * "data" (user_info and token) goes to UserManager$3, which stores the user and reports "1"
	 * once the IM sign-in is done.
	 */
	final class LoginResponseParser {

		/**
		 * Each call reports a failure with code "-1" or passes the data on; success is never
		 * reported here, only by the task started on the data.
		 */
		void parseResponse(Context context, String body, OnAsynRequestFailListener listener) {
			Response response = null;
			try {
				// Any exception falls to the catch, which reports the localized login_failed text
				// in place of the server's message. That includes a body that cannot be parsed, or
				// a missing state, msg or data key, since JSONObject getters throw on absent keys.
				response = new Response(body);
				JSONObject object = response.getJSONObject();
				// Only a state of exactly 1 goes on; for example {"state":0,"msg":"m"} reports
				// ("-1", "m").
				if (object.getInt("state") != 1) {
					listener.OnAsynRequestFail("-1", object.getString("msg"));
				} else {
					// The task object is built before its argument is read, so a body without
					// "data" throws before execute is reached and no sign-in starts.
					new UserManager$3(UserManager.this, listener).execute(object.getJSONObject("data"));
				}
			} catch (Exception e) {
				listener.OnAsynRequestFail("-1", context.getString(R.string.login_failed));
			} finally {
				// Released whether the answer was accepted, refused or unreadable; a failing
				// release is only printed, so it cannot replace the result already reported.
				if (response != null) {
					try {
						response.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** Same as responseParser.parseResponse, for the re-login after binding. */
	void handleResponse(Activity activity, String body, OnAsynRequestFailListener listener) {
		responseParser.parseResponse(activity, body, listener);
	}

	/**
	 * Xiaomi push is registered only from the app's main process, as the push SDK asks: true when
	 * this process is the one named after the application.
	 */
	boolean shouldUseMiPush() {
		Context context = DrabenoApplication.getContext();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// A missing ActivityManager or an empty answer both lead to false, so push stays off when
		// the check cannot be made.
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String mainProcess = context.getApplicationInfo().processName;
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Both must match: the pid picks this process out of the list, and the name rejects
			// the app's side processes, whose names differ from the application's processName.
			if (info.pid == pid && mainProcess.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 注册: username, password, oldpassword, phone, code, inviteCode, isbusiness, long, lat, city,
	 * phone_imei, phone_mac. The new user is signed in; "1" when done.
	 */
	public void register(Activity activity, RequestParams params, OnAsynRequestFailListener listener) {
		// Registration has its own handler (UserManager$2), which also gets the activity, unlike
		// findPassword's handler.
		HttpUtil.postWithAuth("api/login/register", true, params, new UserManager$2(this, listener, activity));
	}

	/** 账号登录: username (or phone), password, phone_imei, phone_mac; "1" when signed in. */
	public void login(Context context, RequestParams params, OnAsynRequestFailListener listener) {
		HttpUtil.postWithAuth("api/login/login", true, params, new UserManager$22(this, listener, context));
	}

	/**
	 * 第三方登录: platform_uid, platform, third_oauth_token, third_oauth_token_secret, nickname,
	 * phone_imei, phone_mac; "1" when signed in.
	 */
	public void thirdLogin(Activity activity, RequestParams params, OnAsynRequestFailListener listener) {
		// Shares the handler class UserManager$22 with login, so both answers are read the same
		// way; only the endpoint and the fields sent differ.
		HttpUtil.postWithAuth("api/login/thirdlogin", true, params, new UserManager$22(this, listener, activity));
	}

	/**
	 * 绑定手机: phone, code (sent with type 2), password. The signed-in account takes the phone and
	 * is signed in again with the answer; a refused answer leaves the session as it was.
	 */
	public void bindAccount(Activity activity, RequestParams params, OnAsynRequestFailListener listener) {
		HttpUtil.postWithAuth("api/login/bind", true, params, new UserManager$24(this, listener, activity));
	}

	/** 找回密码: phone, code (sent with type 1), password; "1" when the password is changed. */
	public void findPassword(RequestParams params, OnAsynRequestFailListener listener) {
		HttpUtil.postWithAuth("api/login/findpassword", true, params, new UserManager$17(this, listener));
	}

	/** 发送验证码: type 0 register, 1 find password, 2 bind phone; OnUpdateDone("1") when sent. */
	public void sendVerifyCode(String phone, int type, OnAsynUpdateListener listener) {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		// type goes as decimal text; for example, sendVerifyCode(phone, 2, l) sends type "2", the
		// code that bindAccount expects.
		params.put("type", String.valueOf(type));
		HttpUtil.postWithAuth("api/login/sendcode", true, params, new UserManager$6(this, listener));
	}

	/** 退出登录: revokes the token of the signed-in user uid; the answer is not awaited. */
	public void logout(long uid) {
		RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(uid));
		// UserManager$21 takes no listener, so the caller learns nothing of the result;
		// bindPushMac uses the same handler.
		HttpUtil.postWithAuth("api/login/logout", true, params, new UserManager$21(this));
	}

	/** 绑定设备: the phone's imei and mac for the code read from a pushmac page; no answer. */
	public void bindPushMac(String imei, String mac, String code) {
		RequestParams params = new RequestParams();
		params.put("phone_imei", imei);
		params.put("phone_mac", mac);
		params.put("code", code);
		HttpUtil.postWithAuth("api/user/bindpushmac", true, params, new UserManager$21(this));
	}

	/**
	 * 上传位置: lng, lat, city, province, district, streetName. The region codes of the answer go
	 * to the settings; listener (may be null) hears only failures.
	 */
	public void updateLocation(RequestParams params, OnAsynRequestFailListener listener) {
		HttpUtil.postWithAuth("api/user/updatelocation", true, params, new UserManager$18(this, listener));
	}

	/** 政府喊一喊: lng, lat (or the region names); the region and whether it is open. */
	public void getShoutGovernment(RequestParams params, OnAsynGetOneListener listener) {
		HttpUtil.postWithAuth("api/user/getshoutgov", true, params, new ShoutGovernmentHandler(this, listener));
	}

	/** 申请商家认证 (after the form was sent): "1" when the application is taken. */
	public void applyCompanyAuth(RequestParams params, OnAsynRequestFailListener listener) {
		HttpUtil.postWithAuth("api/user/applyauth", true, params, new UserManager$19(this, listener));
	}

	/** 提交商家认证资料 (multipart form); OnUpdateDone("1") when stored. */
	public void submitCompanyAuth(RequestParams params, OnAsynUpdateListener listener) {
		HttpUtil.postWithAuth("api/user/submitauth", true, params, new UserManager$5(this, listener));
	}

	/** 提交个人资料 (multipart form); OnUpdateDone("1") when stored. */
	public void submitInformation(RequestParams params, OnAsynUpdateListener listener) {
		HttpUtil.postWithAuth("api/user/submitinfo", true, params, new UserManager$8(this, listener));
	}

	/** 上传头像: avatar (file); onProgress while sending, onDone(url of the new head). */
	public void uploadAvatar(RequestParams params, OnAsynProgressListener listener) {
		HttpUtil.postWithAuth("api/user/avatar", true, params, new UserManager$7(this, listener));
	}

	/** 上传文件: file (file); "1" when stored. */
	public void uploadFile(RequestParams params, OnAsynRequestFailListener listener) {
		HttpUtil.postWithAuth("api/user/upload", true, params, new UserManager$23(this, listener));
	}

	/** 交易统计: a Bill holding the user's trade counts. */
	public void getBill(OnAsynGetOneListener listener) {
		// No fields of its own are sent, but an empty RequestParams is still passed, as with every
		// other call here.
		HttpUtil.postWithAuth("api/user/getbill", true, new RequestParams(), new UserManager$20(this, listener));
	}

	/** 喊一喊值: stored into the signed-in user, which is then handed back. */
	public void getHyhValue(OnAsynGetOneListener listener) {
		HttpUtil.postWithAuth("api/user/gethyhvalue", true, new RequestParams(), new UserManager$25(this, listener));
	}

	/** 政府喊一喊开关: status 1 open, 2 closed; the setting as stored (GovOpen). */
	public void setGovOpen(int status, OnAsynGetOneListener listener) {
		RequestParams params = new RequestParams();
		// status is sent as given, so values other than 1 and 2 reach the server unchanged.
		params.put("status", String.valueOf(status));
		HttpUtil.postWithAuth("api/user/setgovopen", true, params, new UserManager$26(this, listener));
	}

	/** 开通的政府: the governments over the user's place that have opened the service (OpenGov). */
	public void getOpenGovList(OnAsynGetListListener listener) {
		HttpUtil.postWithAuth("api/user/opengovlist", true, new RequestParams(), new UserManager$27(this, listener));
	}

	/** 用户状态: the stored signed-in user with the server's business fields merged in and saved. */
	public void checkUserStatus(OnAsynGetOneListener listener) {
		HttpUtil.postWithAuth("api/user/checkstatus", true, new RequestParams(), new UserManager$4(this, listener));
	}

	/** 用户信息 (as checkUserStatus), answered as a PersonalInfo or a DrabenoBaseError. */
	public void getUserInfo(final UserObjectResult result) {
		checkUserStatus(new OnAsynGetOneListener() {

			// Failures keep the server's code and msg inside a DrabenoBaseError.
			@Override
			public void OnAsynRequestFail(String code, String msg) {
				result.error(new DrabenoBaseError(code, msg));
			}

			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				// Only the id is carried over from the User; every other PersonalInfo field keeps
				// its default value.
				PersonalInfo info = new PersonalInfo();
				info.id = ((com.drabeno.entity.User) entity).id;
				result.success(info);
			}
		});
	}

	/**
	 * 用户信息 of uid (a User); with useLocal the signed-in user's business fields are updated from
	 * it when it is that user.
	 */
	public void getUserInfo(long uid, boolean useLocal, OnAsynGetOneListener listener) {
		RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(uid));
		// useLocal and uid also go to the handler, which needs them to decide whether the
		// signed-in user is updated.
		HttpUtil.postWithAuth("api/user/getuserinfo", true, params, new UserManager$9(this, listener, useLocal, uid));
	}

	/** 好友信息 of uid as a Friend (fid = uid), kept in the local friend table. */
	public void getUserInfo(long uid, OnAsynGetOneListener listener) {
		RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(uid));
		// FriendFetchHandler also serves getReplyStatus; its third argument is 0 here and the
		// shout id there.
		HttpUtil.postWithAuth("api/user/getfriend", true, params, new FriendFetchHandler(this, listener, 0));
	}

	/**
	 * 回复状态 of the shout hyhId by fromUid: its sender as a Friend (kept locally), with
	 * hasactivitysession > 0 when another reply session with the sender is still open.
	 */
	public void getReplyStatus(long hyhId, long fromUid, OnAsynGetOneListener listener) {
		RequestParams params = new RequestParams();
		params.put("hyhid", String.valueOf(hyhId));
		params.put("from_uid", String.valueOf(fromUid));
		HttpUtil.postWithAuth("api/user/getreplystatus", true, params, new FriendFetchHandler(this, listener, hyhId));
	}

	/** 开始回复: opens the reply session of uid with fromUid on the shout hyhId. */
	public void startReply(long uid, long fromUid, long hyhId, OnAsynGetOneListener listener) {
		RequestParams params = new RequestParams();
		params.put("uid", String.valueOf(uid));
		params.put("from_uid", String.valueOf(fromUid));
		params.put("hyhid", String.valueOf(hyhId));
		// FriendIdHandler gets both the shout id and the sender, so the answer can be tied to that
		// reply session.
		HttpUtil.postWithAuth("api/user/startreply", true, params, new FriendIdHandler(this, listener, hyhId, fromUid));
	}

	/** 好友资料 of fid as a Friend (id = fid, the IM identifier), not kept locally. */
	public void getFriendInfo(long fid, OnAsynGetOneListener listener) {
		RequestParams params = new RequestParams();
		params.put("fid", String.valueOf(fid));
		HttpUtil.postWithAuth("api/user/getfriendinfo", true, params, new FriendInfoHandler(this, listener));
	}

	/** 客服: the customer service account as a Friend (id = its IM identifier). */
	public void getCustomerService(OnAsynGetOneListener listener) {
		// Shares FriendInfoHandler with getFriendInfo, so both answers come back as a Friend in
		// the same shape.
		HttpUtil.postWithAuth("api/user/getcustomerservice", true, new RequestParams(), new FriendInfoHandler(this, listener));
	}

	/**
	 * 政府咨询: keywords, to_uid; the consultation record (GovStatistics) with the government's
	 * account as its friend.
	 */
	public void getGovStatistics(RequestParams params, OnAsynGetOneListener listener) {
		HttpUtil.postWithAuth("api/user/govstatistics", true, params, new GovStatisticsHandler(this, listener));
	}
}

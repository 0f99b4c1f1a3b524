/*
 * Shows the signed-in user's profile page: avatar, nickname, username, sex icon, business status
 * label, the hyh value and three trade counts, plus rows that open other screens or web pages.
 * onCreateView loads the current user and calls initViews, which wires the click handlers,
 * registers a broadcast receiver, paints the cached user through refreshUserInfo and then starts
 * asynchronous requests (agent status, user status, bill counts, hyh value) whose callbacks
 * overwrite those views. The receiver, onActivityResult and onHiddenChanged reload currentUser and
 * repaint, and onHiddenChanged does its network reload at most once per 60 seconds. Actions that
 * need a session show a login prompt when no user is found; confirming it runs logout.
 */
package com.caltevel.www.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynProgressListener;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.DrabenoService.CallBDLocation;
import com.drabeno.service.managers.AccountManager;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.BaseFragment;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.NewsHint;
import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.entity.Bill;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.gov.ap.LittleSecretaryGovActivity;
import com.caltevel.www.little.secretary.LittleSecretaryActivity;
import com.caltevel.www.promotion.MyPromotionV2Activity;
import com.caltevel.www.user.order.MyOrderTabActivity;
import com.caltevel.www.user.partner.PartnerActivity;
import com.caltevel.www.user.post.MyPostMsg;
import com.caltevel.www.widget.ImageShow;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener for the rows registered with setOnClickListener(this); the
 * switch in onClick picks the action by view id.
 */
public class PersonFramgent extends BaseFragment implements
		OnClickListener {
	/**
	 * Shared instance handed out by getInstance; onDestroyView sets it back to null, so the next
	 * getInstance call builds a new fragment.
	 */
	public static PersonFramgent instance = null;
	public static PersonFramgent getInstance() {
		if (instance != null) {
			return instance;
		} else {
			instance = new PersonFramgent();
			return instance;
		}
	}
	View rootView;
	/* 头部左侧按钮 */
	private Button topButton;
	private RelativeLayout logoutLayout, settingLayout, partnerLayout,
			promotionLayout, shopLayout,myPostLayout;
	RelativeLayout agentLayout;
	Button secretaryButton;
	/**
	 * Reference to this fragment that the anonymous listeners use to reach its views and host
	 * activity.
	 */
	PersonFramgent fragment = this;
	/* 用户头像 */
	private RemoteImageView headImage;
	/* 昵称,登录账号 */
	private TextView nicknameView, usernameView;
	private ImageView sexIcon;
	/**
	 * Cached avatar URL read from the "userHead" preference; refreshUserInfo loads it when
	 * currentUser.head is empty or fails the "head" position test.
	 */
	String userHeadUrl = "";
	TextView businessStatusView;
	/* 喊值 */
	TextView hyhValueView;
	private LinearLayout allTradeLayout, collectTradeLayout,
			serviceTradeLayout;
	/* 数据库控制类 */
	DrabenoDBHelper<User> userDbHelper;
	/**
	 * Holds the last login prompt so each new prompt can dismiss the previous one before a new
	 * dialog is built.
	 */
	YMDialog2 loginDialog = null;
	TextView zhuyeView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The current user must be loaded before initViews, because initViews calls
		// refreshUserInfo, which reads currentUser.
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so the layout is not attached to the container here.
		rootView = inflater.inflate(R.layout.page_persion_info_fragment, null);
		userHeadUrl = DrabenoApplication.systemSp.getString(
				"userHead", "");
		userDbHelper = new DrabenoDBHelper<User>(User.class);
		currentUser = DrabenoService.getInstance().reloadCurrentUser(getActivity());
		initViews();
		// Runs after initViews because secretaryButton is only assigned there.
		NewsHint hint=new NewsHint();
		hint.showHint(getActivity(),secretaryButton,true);
		return rootView;
	}

	private TextView titleView;
	/**
	 * Handles the five actions added to the filter in initViews; each branch first checks that the
	 * action is non-empty before comparing it.
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)
					&& "roster.system_request".equals(action)) {
				// A system request turns the secretary button red and then shows the hint badge on
				// it.
				secretaryButton.setBackgroundResource(R.drawable.msg_icon_red);
				NewsHint hint = new NewsHint();
				hint.showHint(getActivity(), secretaryButton, true);
			} else if (!TextUtils.isEmpty(action)
					&& "roster.like_comment_action".equals(action)) {
				((ZhuyeActivity) fragment.getActivity()).loadNewMessages(zhuyeView, null);
			}else if(!TextUtils.isEmpty(action)
					&& ("user.info.update.action".equals(action) || "roster.business.state.action".equals(action))){
				// On a user info or business state broadcast, the avatar URL and user are re-read,
				// and the isDone extra decides whether refreshUserInfo forces the avatar to
				// reload.
				userHeadUrl = DrabenoApplication.systemSp.getString(
						"userHead", "");
				currentUser = DrabenoService.getInstance().getCurrentUser(getActivity());
				if (intent != null) {
					if (intent.getBooleanExtra("isDone", false)) {
						refreshUserInfo(true);
					}else{
						refreshUserInfo(false);
					}
				} else {
					refreshUserInfo(false);
				}
			}else if(!TextUtils.isEmpty(action)
					&& "gov.notice.msg.update".equals(action)){
				NewsHint hint=new NewsHint();
				// A notice update only recomputes the hint on the secretary button; the user data
				// is left alone.
				hint.refreshHint(getActivity(),secretaryButton);
				
			}
		}
	};
	/* 初始化UI */
	private void initViews() {
		// Hides the left header button, since this page has no back action.
		topButton = (Button) fragment.rootView.findViewById(R.id.page_btn_left);
		topButton.setVisibility(View.GONE);
		((TextView) rootView.findViewById(R.id.page_title)).setText(fragment
				.getResources().getString(R.string.tabs_persion));

		myPostLayout = (RelativeLayout) rootView.findViewById(R.id.my_post_layout);
		myPostLayout.setOnClickListener(this);
		
		( rootView.findViewById(R.id.person_agent_button)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Request code 1001 is the one onActivityResult matches to reload and repaint the
				// user after editing.
				Intent intent = new Intent(getActivity(), EditDataActivity.class);
				intent.putExtra("from", 0);
				startActivityForResult(intent, 1001);
			}
		});
		
		// This row's clicks go through onClick, where the account info is fetched before
		// IndividualAccountActivity opens.
		logoutLayout = (RelativeLayout) rootView.findViewById(R.id.logout_layout);
		logoutLayout.setOnClickListener(this);
		hyhValueView = (TextView) rootView.findViewById(R.id.hyh_value_text);

		settingLayout = (RelativeLayout) rootView.findViewById(R.id.setting_layout);
		settingLayout.setOnClickListener(this);
		partnerLayout = (RelativeLayout) rootView.findViewById(R.id.partner_layout);
		partnerLayout.setOnClickListener(this);

		promotionLayout = (RelativeLayout) rootView.findViewById(R.id.promotion_layout);
		promotionLayout.setOnClickListener(this);

		// Registered with this fragment as listener; the share case in onClick handles it.
		rootView.findViewById(R.id.mine_share_layout).setOnClickListener(this);
		shopLayout = (RelativeLayout) rootView.findViewById(R.id.shop_layout);
		shopLayout.setOnClickListener(this);
		
		rootView.findViewById(R.id.copy_hyh_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the order tabs directly, with no login check.
				Intent intent=new Intent(getActivity(),MyOrderTabActivity.class);
				getActivity().startActivity(intent);
			}
		});
		rootView.findViewById(R.id.shop_favorites_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks the session held by the service rather than the currentUser field, so a
				// user cleared elsewhere is caught here.
				if(DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext())==null){
					if(loginDialog!=null){
						loginDialog.dismissDialog();
					}
					// The login prompt only offers confirm; confirming dismisses it and calls
					// logout, which clears the session and returns to GuidenceActivity.
					loginDialog = new YMDialog2(getActivity()).setTitle(getResources().getString(R.string.com_tishi))
							.setMessage(getResources().getString(R.string.please_login))
							.setConfirmText(getResources().getString(R.string.sure)).setOnConfirmListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									loginDialog.dismissDialog();
									logout();
								}
							});
				}else{
					Intent it=new Intent(getActivity(),WebPageV2Activity.class);
					Bundle bundle=new Bundle();
					bundle.putString("url",
							FieldVal.value(HttpUtil.buildServiceUrl("shops/collects/index")));
					// uid and oauth_token travel to WebPageV2Activity inside a serializable
					// MapEntity stored under the "map" key next to the URL.
					MapEntity entity = new MapEntity();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", DrabenoService.getInstance()
							.getCurrentUser(DrabenoApplication.getContext()).id);
					params.put("oauth_token", DrabenoService.getInstance()
							.getCurrentUser(DrabenoApplication.getContext()).access_token);
					entity.setMap(params);
					bundle.putSerializable("map", entity);
					it.putExtras(bundle);
					getActivity().startActivity(it);
				}
			}
		});

		headImage = (RemoteImageView) rootView.findViewById(R.id.head_image);
		headImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when there is no user or the user has no avatar URL.
				if (currentUser == null || currentUser.head == null || currentUser.head.equals("")) {
					return;
				}
				// Appends the w and h query parameters, both 600, to the avatar URL and opens the
				// viewer on that single image at index 0.
				String[] list=new String[]{FieldVal.value(currentUser.head)+"&w=600&h=600"};
				ImageShow.show(list, 0, getActivity());
			}
		});
		nicknameView = (TextView) rootView.findViewById(R.id.nickname_text);
		usernameView = (TextView) rootView.findViewById(R.id.username_text);
		sexIcon = (ImageView) rootView.findViewById(R.id.sex_icon);
		businessStatusView = (TextView) rootView
				.findViewById(R.id.business_status_text);

		/* 交易数 */
		allTradeLayout = (LinearLayout) rootView
				.findViewById(R.id.all_trade_layout);
		allTradeLayout.setOnClickListener(this);
		collectTradeLayout = (LinearLayout) rootView
				.findViewById(R.id.collect_trade_layout);
		collectTradeLayout.setOnClickListener(this);
		serviceTradeLayout = (LinearLayout) rootView
				.findViewById(R.id.service_trade_layout);
		serviceTradeLayout.setOnClickListener(this);
		

		// This row's visibility is set by checkAgentStatus; its click handler only acts when a
		// user is signed in.
		agentLayout = (RelativeLayout) rootView.findViewById(R.id.agent_layout);
		agentLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				User user=DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
				if(user==null){
					if(loginDialog!=null){
						loginDialog.dismissDialog();
					}
					loginDialog = new YMDialog2(getActivity()).setTitle(getResources().getString(R.string.com_tishi))
							.setMessage(getResources().getString(R.string.please_login))
							.setConfirmText(getResources().getString(R.string.sure)).setOnConfirmListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									loginDialog.dismissDialog();
									logout();
								}
							});
				}else{
					Intent intent=new Intent(getActivity(),WebPageV2Activity.class);
					Bundle bundle=new Bundle();
					bundle.putString("url",
							FieldVal.value(HttpUtil.buildServiceUrl("agent/index/index/id="+user.id)));
					MapEntity entity = new MapEntity();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", user.id);
					params.put("oauth_token", user.access_token);
					entity.setMap(params);
					bundle.putSerializable("map", entity);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			}
		});
		secretaryButton = (Button) rootView.findViewById(R.id.small_secretary_button);
		secretaryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsHint hint = new NewsHint();
				// The hint is cleared on every tap, before the login check, so it goes even when
				// the prompt is shown instead.
				hint.clearHint(getActivity(), secretaryButton);
				if(currentUser==null){
					if(loginDialog!=null){
						loginDialog.dismissDialog();
					}
					loginDialog = new YMDialog2(getActivity()).setTitle(getResources().getString(R.string.com_tishi))
							.setMessage(getResources().getString(R.string.please_login))
							.setConfirmText(getResources().getString(R.string.sure)).setOnConfirmListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									loginDialog.dismissDialog();
									logout();
								}
							});
				}else{
					// Guards against a detached or finishing host, since the intents below need a
					// live activity.
					if (getActivity() == null) {
						return;
					}
					if (getActivity().isFinishing()) {
						return;
					}
					// The gov secretary screen opens when the per-user "gov_hyh_open" preference
					// is set or isGovAccount reports true; otherwise the standard secretary screen
					// opens.
					if(DrabenoApplication.systemSp.getBoolean("gov_hyh_open"+currentUser.id, false)||isGovAccount(getActivity())){
						Intent intent = new Intent(getActivity(),
								LittleSecretaryGovActivity.class);
						getActivity().startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(),LittleSecretaryActivity.class);
						getActivity().startActivity(intent);
					}
				}
			}	
		});

		/* 注册广播接收是否有系统消息 */
		IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction("roster.system_request");
		statusFilter.addAction("roster.like_comment_action");
		statusFilter.addAction("user.info.update.action");
		statusFilter.addAction("roster.business.state.action");
		statusFilter.addAction("gov.notice.msg.update");
		// Registered on the host activity, so onDestroy must unregister it from that same
		// activity.
		getActivity().registerReceiver(messageReceiver, statusFilter);

		// Paints the cached user first; the asynchronous requests below update the views when they
		// return.
		refreshUserInfo(false);
		titleView = (TextView) rootView.findViewById(R.id.tv_gps);
		 
		 zhuyeView = (TextView) rootView.findViewById(R.id.layout_shequ);
		//拉取新消息
		((ZhuyeActivity) fragment.getActivity()).loadNewMessages(zhuyeView, null);
		
		checkAgentStatus();
		// The loading dialog opened here is closed in both callbacks of checkUserStatus.
		DrabenoAlertDialog.loadDialog(getActivity());
		UserManager.getInstance().checkUserStatus(new OnAsynGetOneListener(){

			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				DrabenoAlertDialog.closeDialog();
				// Re-reads the user after the status check; a null result means the session is
				// gone, so the login prompt is shown.
				currentUser=DrabenoService.getInstance().getCurrentUser(getActivity());
				if(currentUser==null){
					if(loginDialog!=null){
						loginDialog.dismissDialog();
					}
					loginDialog = new YMDialog2(getActivity()).setTitle(getResources().getString(R.string.com_tishi))
							.setMessage(getResources().getString(R.string.please_login))
							.setConfirmText(getResources().getString(R.string.sure)).setOnConfirmListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									loginDialog.dismissDialog();
									logout();
								}
							});
				}else{
					// Label rule: isbusiness above 0 with auth_type 0 gives the auth text;
					// isbusiness above 0 with any other auth_type gives the business text;
					// isbusiness 0 or below gives the personal text.
					if (currentUser.isbusiness > 0) {
						if (currentUser.auth_type == 0) {
							businessStatusView.setText(getResources().getString(
									R.string.business_person_text_auth));
						} else {
							businessStatusView.setText(getResources().getString(
									R.string.business_person_text_business));
						}
					} else {
						businessStatusView.setText(getResources().getString(
								R.string.business_person_text));
					}
				}
			}

			@Override
			public void OnAsynRequestFail(String logId, String msg) {
				DrabenoAlertDialog.closeDialog();
			}
			
		});
	}
	/**
	 * Shows the agent row only when the server answers state 1; without a network no request is
	 * sent and the row keeps its current visibility.
	 */
	private void checkAgentStatus(){
		RequestParams params=new RequestParams();
		if(NetUtil.isNetworkAvailable()){
			HttpUtil.postWithAuth("api/Agent/isagent",true, params, new AsyncHttpResponseHandler(){

				@Override
				public void onFinish() {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Response response=null;
					try{
						response=new Response(new String(responseBody));
						// Any other state, a body that cannot be parsed, or a request failure
						// hides the row.
						if(response.getJSONObject().getInt("state")!=1){
							agentLayout.setVisibility(View.GONE);
						}else{
							agentLayout.setVisibility(View.VISIBLE);
						}
					}catch(Exception ex){
						agentLayout.setVisibility(View.GONE);
					}finally{
						// The response is released in finally whether parsing succeeded or not; a
						// failure to release is only printed.
						if(response!=null){
							try{
								response.release();
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					agentLayout.setVisibility(View.GONE);
				}
				
			});
		}
	}
	/* 加载交易信息 */
	private void loadBillStats() {
		// Writes the three trade counts into their text views; on failure the server message is
		// shown as a toast.
		UserManager.getInstance().getBill(new OnAsynGetOneListener() {
			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				Bill bill = (Bill) entity;
				((TextView) rootView.findViewById(R.id.all_trade_numbers_text))
						.setText(bill.alltradenumber + "");
				((TextView) rootView
						.findViewById(R.id.collect_trade_numbers_text))
						.setText(bill.collecttradenumber + "");
				((TextView) rootView
						.findViewById(R.id.service_trade_numbers_text))
						.setText(bill.servicetradenumber + "");
			}

			@Override
			public void OnAsynRequestFail(String logId, String msg) {
				showToast(msg);
			}
		});
	}

	/* 刷新用户信息 */
	private void refreshUserInfo(boolean forceReload) {
		// With no user, every view below is left as it was, but the bill and hyh requests after
		// this block still run.
		if (currentUser != null) {
			// Uses currentUser.head only when the last "head" in it starts more than 8 characters
			// before the end; with no "head" at all, -1 passes for any URL longer than 7
			// characters, e.g. a 20-character URL with "head" at index 15 fails (15 < 12 is false)
			// and falls back to the cached URL.
			if (!FieldVal.value(currentUser.head).equals("")
					&& currentUser.head.lastIndexOf("head") < currentUser.head.length() - 8) {
				headImage.loadImageWithHandler(currentUser.head, forceReload, false, null);
			} else if (!userHeadUrl.equals("")) {
				// When the cached URL's bitmap has loaded, its local file is uploaded as the new
				// avatar so the server copy is set again.
				headImage.loadImageWithHandler(userHeadUrl, false, false, new RemoteImageView.setBitmapListener(){
					@Override
					public void onBitmapLoaded(String filePath) {
						uploadHead(filePath);
					}
				});
			}
			String nickname = currentUser.nickname;
			// Falls back to the username when the nickname is empty or the literal text "null".
			if (!TextUtils.isEmpty(nickname) && !nickname.equals("null")) {
				nickname = currentUser.nickname;
			} else {
				nickname = currentUser.username;
			}
			// Keeps the first 5 characters, so "abcdefg" shows as "abcde...".
			if (nickname.length() > 5) {
				nickname = nickname.substring(0, 5) + "...";
			}
			nicknameView.setText(nickname);
			// 用户名称
			String username = currentUser.username;
			// Usernames longer than 10 characters are cut to 10 plus "...".
			if (username.length() > 10) {
				username = username.substring(0, 10) + "...";
			}
			usernameView.setText(username);
			// 用户性别
			if (currentUser.sex == 1) {
				sexIcon.setImageResource(R.drawable.em_sex_male);
				sexIcon.setVisibility(View.VISIBLE);
			} else if (currentUser.sex == 2) {
				sexIcon.setVisibility(View.VISIBLE);
			}
			// 用户认证信息
			if (currentUser.isbusiness > 0) {
				if (currentUser.auth_type == 0) {
					businessStatusView.setText(getResources().getString(
							R.string.business_person_text_auth));
				} else {
					businessStatusView.setText(getResources().getString(
							R.string.business_person_text_business));
				}
			} else {
				businessStatusView.setText(getResources().getString(
						R.string.business_person_text));
			}
			// 喊值
			String hyh = String.valueOf(currentUser.hyh_value);
			// The value's text is cut to 7 characters, so "123456789" shows as "1234567...".
			if (hyh.length() > 7) {
				hyh = hyh.substring(0, 7) + "...";
			}
			hyhValueView.setText(hyh);
		}
		loadBillStats();
		UserManager.getInstance().getHyhValue(new OnAsynGetOneListener() {
			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				// The fetched entity replaces currentUser before the activity checks, so the field
				// is updated even when the view is not.
				currentUser = (User) entity;
				if (getActivity() == null) {
					return;
				}
				if (getActivity().isFinishing()) {
					return;
				}
				String hyh = String.valueOf(currentUser.hyh_value);
				if (hyh.length() > 7) {
					hyh = hyh.substring(0, 7) + "...";
				}
				hyhValueView.setText(hyh);
			}

			@Override
			public void OnAsynRequestFail(String logId, String msg) {
				showToast("获取喊值失败");
			}

		});
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, for example when the edit screen is left with no result intent,
        // triggers no refresh.
        if(data==null){
        	return;
        }
        switch(requestCode){
        case 1001:
        	// Reloads the user so the repaint shows the edited profile; isDone forces the avatar
        	// to load again.
        	currentUser=DrabenoService.getInstance().reloadCurrentUser(getActivity());
        	if(data!=null){
	    		if (data.getBooleanExtra("isDone", false)) {
	    			refreshUserInfo(true);
	    		}else{
	    			refreshUserInfo(false);
	    		}
        	}else{
        		refreshUserInfo(false);
        	}
        	break;
        }
	}
	/* 退出登录 */
	public void logout() {
		// Each teardown step after the server logout runs inside its own try with an empty catch,
		// so a failing step does not stop the later ones.
		if (currentUser != null) {
			UserManager.getInstance().logout(currentUser.id);
		}
		try{
			ChatManager.getInstance().disconnect();
		}catch(Exception ex){

		}
		if(DrabenoApplication.instance!=null){
			DrabenoApplication.instance.isSettingPushInfo = false;
		}
		try{
			DrabenoService.getInstance().logout();
		}catch(Exception ex){
			
		}
		try{
			DrabenoApplication.logoutIM();
		}catch(Exception ex){
			
		}
		// Writes uid 0 to the user preferences and zeroes the static ids so later code sees no
		// signed-in user; the picture selection map is replaced with an empty one.
		DrabenoApplication.systemSpUser.edit().putLong("uid", 0).commit();
		DrabenoApplication.hyhId = 0;
		DrabenoApplication.currUid = 0;
		DrabenoApplication.selectPic = new HashMap<>();
		Intent it = new Intent(getActivity(), GuidenceActivity.class);
		// CLEAR_TOP drops activities above GuidenceActivity on the stack; the service exit then
		// runs with the host activity as context.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		DrabenoService.getInstance().exit((Context) getActivity());
		
	}

	@Override
	public void onDestroyView() {
		// Clears the shared instance before the view is destroyed, so getInstance returns a fresh
		// fragment afterwards.
		instance=null;
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering needs the host activity; if the fragment is already detached, the call is
		// skipped.
		if (getActivity() == null) {
			return;
		}
		getActivity().unregisterReceiver(messageReceiver);
	}
	@Override
	public void onStart() {
		super.onStart();
	 	// Resets the header background to alpha 0xff, fully opaque, each time the fragment starts.
	 	rootView.findViewById(R.id.person_layout).getBackground().setAlpha(0xff);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_layout://店铺
			User user1 = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
			if (user1== null) {
				if(loginDialog!=null){
					loginDialog.dismissDialog();
				}
				loginDialog = new YMDialog2(getActivity()).setTitle(getResources().getString(R.string.com_tishi))
						.setMessage(getResources().getString(R.string.please_login))
						.setConfirmText(getResources().getString(R.string.sure)).setOnConfirmListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								loginDialog.dismissDialog();
								logout();
							}
						});
			} else { 
				// The location callback is empty; the params below read long, lat and city from
				// systemSp as they stand now, not from this request.
				DrabenoService.getInstance().requestLocation(new CallBDLocation() {
					@Override
					public void onLocationReceived(String address, String lon,
							String lat) {
					}
				});
				Intent intent=new Intent(getActivity(),WebPageV2Activity.class);
				Bundle bundle=new Bundle();
				bundle.putString("url",
						FieldVal.value(HttpUtil.buildServiceUrl("shops/adminstore/index")));
				MapEntity entity = new MapEntity();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("uid", user1.id);
				params.put("oauth_token", user1.access_token);
				params.put("long", DrabenoApplication.systemSp.getString("long", ""));
				params.put("lat", DrabenoApplication.systemSp.getString("lat", ""));
				params.put("location", DrabenoApplication.systemSp.getString("city", ""));
				entity.setMap(params);
				bundle.putSerializable("map", entity);
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.mine_share_layout:/* 我的推荐 */
			User user2 = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
			if (user2 == null) {
				if(loginDialog!=null){
					loginDialog.dismissDialog();
				}
				loginDialog = new YMDialog2(getActivity()).setTitle(getResources().getString(R.string.com_tishi))
						.setMessage(getResources().getString(R.string.please_login))
						.setConfirmText(getResources().getString(R.string.sure)).setOnConfirmListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								loginDialog.dismissDialog();
								logout();
							}
						});
			} else {
				Intent intent=new Intent(getActivity(),WebPageV2Activity.class);
				Bundle bundle=new Bundle();
				// The share page gets the uid only in its URL query; the map sent with it is empty
				// and hyh_share_tab is false.
				bundle.putString("url",FieldVal.value(HttpUtil
									.buildServiceUrl("home/index/hyhshare?uid="+user2.id)));
				MapEntity entity = new MapEntity();
				bundle.putSerializable("map", entity);
				intent.putExtras(bundle);
				intent.putExtra("hyh_share_tab", false);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.logout_layout:/* 个人资料 */ 
			DrabenoAlertDialog.loadDialog(getActivity());
			// Account info is fetched behind a loading dialog; a null entity closes the dialog and
			// opens nothing.
			AccountManager.getInstance().getAccountInfo(
					new OnAsynGetOneListener() {
						@Override
						public void OnGetOneDone(DrabenoEntity_I entity) {
							DrabenoAlertDialog.closeDialog();
							if (entity != null) {
								Intent intent = new Intent(getActivity(),
										IndividualAccountActivity.class);
								Bundle bundle = new Bundle();
								// The returned User is passed whole as the serializable "account"
								// extra.
								bundle.putSerializable("account", (User) entity);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}

						@Override
						public void OnAsynRequestFail(String logId, String msg) {
							DrabenoAlertDialog.closeDialog();
							showToast(msg);
						}

					});

			break;
		case R.id.setting_layout:
			Intent settingIntent = new Intent(getActivity(), SystemSettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.partner_layout:
			Intent partnerIntent = new Intent(getActivity(), PartnerActivity.class);
			startActivity(partnerIntent);
			break;	
		case R.id.promotion_layout://推广按钮
			startActivity(new Intent(getActivity(),MyPromotionV2Activity.class));
			break;
		case R.id.my_post_layout://我的发布
			getActivity().startActivity(
					new Intent(getActivity(),MyPostMsg.class));
			break;
		}
	}

	@Override
	public void onResume() {
		// Refreshes the secretary hint and the message hint each time the fragment resumes.
		super.onResume();
		NewsHint hint=new NewsHint();
		hint.refreshHint(getActivity(),secretaryButton);
		refreshMessageHint(titleView);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			// Reloads at most once per 60000 ms using a timestamp kept on the application
			// instance: shown 30 s after the last check, nothing reloads; shown 61 s after,
			// everything below reloads and the timestamp is reset.
			if(System.currentTimeMillis()-DrabenoApplication.instance.lastPesionCheckTime>60000){
				DrabenoApplication.instance.lastPesionCheckTime=System.currentTimeMillis();
				loadBillStats();
				NewsHint hint=new NewsHint();
				hint.refreshHint(getActivity(),secretaryButton);
				UserManager.getInstance().getHyhValue(new OnAsynGetOneListener() {
					@Override
					public void OnGetOneDone(DrabenoEntity_I entity) {
						// Unlike the callback in refreshUserInfo, a null entity here leaves the
						// view untouched.
						currentUser = (User) entity;
						if (currentUser != null) {
							if (getActivity() == null) {
								return;
							}
							if (getActivity().isFinishing()) {
								return;
							}
							String hyh = String.valueOf(currentUser.hyh_value);
							if (hyh.length() > 7) {
								hyh = hyh.substring(0, 7) + "...";
							}
							hyhValueView.setText(hyh);
						}
					}

					@Override
					public void OnAsynRequestFail(String logId, String msg) {
						showToast("获取喊值失败");
					}

				});
				checkAgentStatus();
				// Re-reads the user from the service before the status check, whose callback reads
				// it again.
				currentUser=DrabenoService.getInstance().getCurrentUser(getActivity());
				DrabenoAlertDialog.loadDialog(getActivity());
				UserManager.getInstance().checkUserStatus(new OnAsynGetOneListener(){

					@Override
					public void OnGetOneDone(DrabenoEntity_I entity) {
						DrabenoAlertDialog.closeDialog();
						currentUser=DrabenoService.getInstance().getCurrentUser(getActivity());
						if(currentUser==null){
							if(loginDialog!=null){
								loginDialog.dismissDialog();
							}
							loginDialog = new YMDialog2(getActivity()).setTitle(getResources().getString(R.string.com_tishi))
									.setMessage(getResources().getString(R.string.please_login))
									.setConfirmText(getResources().getString(R.string.sure)).setOnConfirmListener(new OnClickListener(){
										@Override
										public void onClick(View v) {
											loginDialog.dismissDialog();
											logout();
										}
									});
						}else{
							if (currentUser.isbusiness > 0) {
								if (currentUser.auth_type == 0) {
									businessStatusView.setText(getResources().getString(
											R.string.business_person_text_auth));
								} else {
									businessStatusView.setText(getResources().getString(
											R.string.business_person_text_business));
								}
							} else {
								businessStatusView.setText(getResources().getString(
										R.string.business_person_text));
							}
						}
					}

					@Override
					public void OnAsynRequestFail(String logId, String msg) {
						DrabenoAlertDialog.closeDialog();
					}
					
				});
			}
		}
	    // Runs on every visibility change, when hiding as well as when showing, outside the
	    // throttle.
	    refreshMessageHint(titleView);
	}
	/**
	 * Uploads the file as the avatar only if it exists; on success the returned text becomes
	 * currentUser.head and the user is saved to the local database.
	 */
	public void uploadHead(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			RequestParams params = new RequestParams();
			try {
				params.put("avatar", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			UserManager.getInstance().uploadAvatar(params, new OnAsynProgressListener() {
				@Override
				public void OnAsynRequestFail(String logId, String msg) {

				}

				@Override
				public void onDone(String msg) {
					// An empty reply is ignored, so the stored head keeps its old value; failure
					// and progress callbacks do nothing.
					if (!msg.equals("")) {
						if (currentUser != null) {
							currentUser.head = msg;
							userDbHelper.save(currentUser);
						}
					}
				}

				@Override
				public void onProgress(int total, int current) {

				}
			});
		}
	}
}

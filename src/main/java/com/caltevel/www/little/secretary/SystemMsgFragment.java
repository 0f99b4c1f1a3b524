/*
 * Shows a paged list of system announcements and sends a tapped item to the screen its content
 * points at. initView wires the list's pull-to-refresh and load-more callbacks to loadList, which
 * asks SystemManager for a page and fills NewsAdapter, putting a guide entry with id -11 at the
 * top when a non-empty first page arrives or a load fails. Tapping the guide entry opens the guide
 * pager; any other item goes through loadAnnouncementDetail, which fetches the full item and, from
 * a stored flag and its content, binds push data, opens the auth, wallet or web page, or asks the
 * user to log out. The page counter is static and shared by every instance, so it is reset to 1
 * before each fresh load.
 */
package com.caltevel.www.little.secretary;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.widget.MyListView;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.GuideViewPagerActivity;
import com.caltevel.www.R;
import com.caltevel.www.adapter.BasicAdapter;
import com.caltevel.www.adapter.NewsAdapter;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.entity.News;
import com.caltevel.www.interfaces.OnBackListener;
import com.caltevel.www.mywallet.AuthInfoActivity;
import com.caltevel.www.mywallet.MyWalletActivity;
import com.caltevel.www.user.SystemMessageDetailActivity;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.utils.UrlTransform;
import com.caltevel.www.widget.YMDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统消息
 */
public class SystemMsgFragment extends Fragment {
	/**
	 * Held statically by getInstance so the same fragment, with its list and adapter fields, is
	 * handed back on every later call.
	 */
	public static SystemMsgFragment instance = null;
	
	/** 下次加载第几页 **/
	public static long nextPage = 1;
	
	private View rootView;
	private OnBackListener backListener;
	
	MyListView listView;
	NewsAdapter adapter;
	/**
	 * Items asked for per page; a reply at least this long sets the footer to status 1, a shorter
	 * one to status 2.
	 */
	long pageSize = 20;
	/**
	 * Login prompt kept in a field so an earlier prompt can be dismissed before a new one replaces
	 * it; the push-binding branch uses its own local dialog instead.
	 */
	YMDialog2 dialog = null;

	public SystemMsgFragment() {
		super();
	}

	public SystemMsgFragment(OnBackListener backListener) {
		super();
		if (backListener != null) {
			this.backListener = backListener;
		}
	}

	/**
	 * Reuses the static instance when there is one and only swaps its back listener; otherwise
	 * builds one through the listener constructor.
	 */
	public static SystemMsgFragment getInstance(OnBackListener backListener) {
		if (instance != null) {
			instance.backListener = backListener;
		} else {
			instance = new SystemMsgFragment(backListener);
			instance.backListener = backListener;
		}
		return instance;
	}

	/**调取公告详情接口*/
	private void loadAnnouncementDetail(final News item) {
		DrabenoAlertDialog.loadDialog(getActivity());
		// The loading dialog opened above is closed in both callbacks before the activity check,
		// so it is dismissed even when the result is dropped.
		SystemManager.getInstance().getannouncementdetails(item.id, new DrabenoManager_I.OnAsynGetOneListener() {

			@Override
			public void OnGetOneDone(DrabenoEntity_I i) {
				DrabenoAlertDialog.closeDialog();
				// The request answers asynchronously, so the fragment may be detached or its
				// activity finishing by then; in that case the result is ignored.
				if (getActivity() != null && !getActivity().isFinishing()) {
					if (i != null) {
						final News news = (News) i;
						// The special routing below runs only when systemSp holds "2" under this
						// item's id as a string key; any other item opens the plain detail screen
						// in the else branch.
						if (DrabenoApplication.systemSp.contains(String.valueOf(news.id).toString()) && DrabenoApplication.systemSp.getString(String.valueOf(news.id).toString(), "").equals("2")) {
							if(String.valueOf(news.content).toString().contains("pushmac?code=")){
								final YMDialog2 dialog = new YMDialog2(getActivity());
								dialog.setTitle("系统提示").setMessage(news.title)
								.setConfirmText(getResources().getString(R.string.yes))
								.setOnConfirmListener(new View.OnClickListener(){

									@Override
									public void onClick(View v) {
										dialog.dismissDialog();
										// Cuts off the service URL built for "pushmac?" by its
										// length and parses the rest as a query string, so that
										// prefix followed by "code=abc" gives a map with code
										// mapped to abc; the content must start with exactly that
										// prefix.
										Map pushMap =  UrlTransform.parseQueryString(String.valueOf(news.content).toString().substring(HttpUtil.buildServiceUrl("pushmac?").length()));
										if(pushMap.containsKey("code")){
											// 获取IMEI号，连同wifi地址和code一起提交
											TelephonyManager mTm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
											String imei = mTm.getDeviceId();
											// 获得物理地址MAC
											WifiManager wifi = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
											WifiInfo info = wifi.getConnectionInfo();
											String wifiAddress = "";
											if (info != null) {
												wifiAddress = info.getMacAddress();
											}
											// The device id, the wifi MAC (left empty when no
											// connection info comes back) and the code are sent
											// together, and the guide pager is started right after
											// the call.
											UserManager.getInstance().bindPushMac(imei, wifiAddress,pushMap.get("code").toString());
											startActivity(new Intent(getActivity(), GuideViewPagerActivity.class));
										}
									}

								});
							}else if(String.valueOf(news.content).toString().contains("/realname")){
								 // 实名认证
								 Intent bIntent = new Intent(getActivity(),AuthInfoActivity.class);
								 bIntent.putExtra("withdraw", false);
								 getActivity().startActivity(bIntent);
							}else if(String.valueOf(news.content).toString().contains("/takeit")){
								// 钱包
								 Intent bIntent = new Intent(getActivity(),MyWalletActivity.class);
								 getActivity().startActivity(bIntent);
							}else{
								// Content matching none of the markers is opened as a web page,
								// which needs a logged-in user because the page receives that
								// user's uid and token.
								if(DrabenoService.getInstance()
									 .getCurrentUser(DrabenoApplication.getContext()) == null){
									 if(dialog  != null){
										 dialog.dismissDialog();
									 }
									 // Any earlier login prompt held in the field is dismissed
									 // first so two prompts do not pile up.
									 dialog  = new YMDialog2(getActivity()).setTitle(getResources().getString(R.string.systemnotify))
									 .setMessage(getResources().getString(R.string.measign))
									 .setConfirmText(getResources().getString(R.string.yes))
									 .setOnConfirmListener(new View.OnClickListener(){
	
										@Override
										public void onClick(View v) {
											dialog.dismissDialog();
											logout();
										}
										 
									 });
									 
								 }else{
									Intent intent = new Intent(getActivity(), WebPageV2Activity.class);
									Bundle bundle = new Bundle();
									if (String.valueOf(news.content).toString().startsWith("http://") || String.valueOf(news.content).toString().startsWith("Http://")|| String.valueOf(news.content).toString().startsWith("HTTP://")) {
										bundle.putString("url", String.valueOf(news.content).toString());
									} else {
										bundle.putString("url", news.content);
									}
									// MapEntity wraps uid and oauth_token so WebPageV2Activity
									// gets them as one serializable extra next to the url.
									MapEntity entity = new MapEntity();
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("uid", DrabenoService.getInstance()
											.getCurrentUser(DrabenoApplication.getContext()).id);
									map.put("oauth_token", DrabenoService.getInstance()
											.getCurrentUser(DrabenoApplication.getContext()).access_token);
									entity.setMap(map);
									bundle.putSerializable("map", entity);
									intent.putExtras(bundle);
									getActivity().startActivity(intent);
								 }
							}

						
						} else {
							Intent intent = new Intent(getActivity(), SystemMessageDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("news", news);
							intent.putExtras(bundle);
							getActivity().startActivity(intent);
						}
					}
				}
			}

			@Override
			public void OnAsynRequestFail(String errorNo, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				if (getActivity() != null && !getActivity().isFinishing()) {
					Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
				}
			}

		});
	}
	
	/**
	 * bottom true starts a network load of page nextPage; false only redraws what the adapter
	 * already holds.
	 */
	private void loadList(boolean bottom) {
		if (bottom) {
			DrabenoAlertDialog.loadDialog(getActivity());
			SystemManager.getInstance().getannouncementlist(nextPage, pageSize, 
					new DrabenoManager_I.OnAsynGetListPageListener() {
				@Override
				public void OnGetListPageDone(ArrayList<DrabenoEntity_I> list, long nextId,
						long nextPage) {
					DrabenoAlertDialog.closeDialog();
					if (getActivity() != null && !getActivity().isFinishing()) {
						if (list.size() > 0) {
							int size = list.size();
							// The callback's own nextPage parameter shadows the static field,
							// hence the class-qualified name; 1 or less means a first page, so old
							// rows are cleared and the guide entry is put back on top.
							if(SystemMsgFragment.nextPage <= 1){
								adapter.clear();
								//初始化引导页数据
								News _news = new News();
								_news.id = -11;
								_news.title = getResources().getString(R.string.homeguide);
								adapter.addItem(_news, true);
							}
							if (size > 0) {
								// The following request page comes from the callback's nextId, not
								// its nextPage: nextId 3, for example, makes the next load ask for
								// page 4.
								SystemMsgFragment.nextPage = nextId + 1;
							}
							adapter.addList(list, false);
							if(size >= pageSize){
								listView.setFooterStatus(1);
							}else if(size < pageSize){
								listView.setFooterStatus(2);
							}
						} else {
							// An empty reply leaves existing rows as they are and only sets the
							// footer to status 2.
							listView.setFooterStatus(2);
						}
						listView.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				}
				
				@Override
				public void OnAsynRequestFail(String errorNo, String errorMsg) {
					DrabenoAlertDialog.closeDialog();
					if (getActivity() != null && !getActivity().isFinishing()) {
						// On a first-page failure the rows are cleared so the list shows the guide
						// entry; the footer goes to 1 and a toast appears only when errorNo is
						// "-1".
						if(SystemMsgFragment.nextPage <= 1){
							adapter.clear();
						}
						//加入默认数据
						News news = new News();
						news.id = -11;
						news.title = getResources().getString(R.string.homeguide);
						adapter.addItem(news, true);
						listView.onRefreshComplete();
						listView.setFooterStatus(1);
						if(errorNo.equals("-1")){
							Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	private void initView() {
		rootView.findViewById(R.id.btnBack).setVisibility(View.GONE);
		listView = (MyListView) rootView.findViewById(R.id.listView);
		adapter = new NewsAdapter(getActivity());
		adapter.clear();
		listView.setAdapter(adapter);
		listView.setFooterStatus(2);
		listView.setonRefreshListener(new com.drabeno.widget.MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts from page 1, which also makes the reply clear the old rows
				// before adding new ones.
				nextPage = 1;
				loadList(true);
			}
		});
		listView.setOnMoreListener(new com.drabeno.widget.MyListView.OnMoreListener() {

			@Override
			public void onLoadMore() {
				// Footer goes to status 0 while the next page is fetched; the reply later sets it
				// to 1 or 2.
				listView.setFooterStatus(0);
				loadList(true);
			}

			@Override
			public void onListScroll(int firstVisibleItem, int visibleItemCount,
					int totalItemCount, int scrollOffset) {
				
			}
			
		});
		adapter.setOnClickDataPress(new BasicAdapter.OnClickDataPress() {

			@Override
			public void onItemClick(DrabenoEntity_I item, int pos) {
				if (item != null) {
					// Id -11 marks the locally built guide entry, which the server never sent, so
					// it opens the guide pager instead of fetching details.
					if ((item instanceof News) && (-11 == ((News)item).id)) {
						startActivity(new Intent(getActivity(), GuideViewPagerActivity.class));
					}else {
						loadAnnouncementDetail((News) item);
					}
				}
			}
			
		});
		// The counter is static, so it is reset before the first load rather than continuing from
		// a page left by an earlier view.
		nextPage = 1;
		loadList(true);
		adapter.notifyDataSetChanged();
	}

	// 退出登陆，清除相关信息
	public void logout() {
		// Each teardown call is wrapped on its own so a failure in the chat disconnect or the
		// service logout does not stop the remaining cleanup.
		try {
			ChatManager.getInstance().disconnect();
		} catch (Exception e) {
		}
		try {
			DrabenoService.getInstance().logout();
		} catch (Exception e) {
		}
		if(DrabenoApplication.instance != null){
			DrabenoApplication.instance.isSettingPushInfo = false;// 重置推送设置状态
		}
		DrabenoApplication.logoutIM();// 退出IM登录
		// Stored uid, the static ids and the selected-picture map are reset so the next login
		// starts from cleared values.
		DrabenoApplication.systemSpUser.edit().putLong("uid", 0).commit();
		DrabenoApplication.hyhId = 0;
		DrabenoApplication.currUid = 0;
		DrabenoApplication.selectPic = new HashMap<>();
		Intent intent = new Intent(getActivity(), GuidenceActivity.class);
		// CLEAR_TOP drops activities above GuidenceActivity if it is already in the task; exit is
		// called only after that start request is made.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		DrabenoService.getInstance().exit((Context)getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent; initView must run after rootView is set because it looks up
		// every view through it.
		rootView = inflater.inflate(R.layout.layout_home, null);
		initView();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		//停止之前的dialog动作
		DrabenoAlertDialog.closeDialog();
		// Closes any loading dialog still open from a pending request so it does not outlive the
		// view.
		super.onDestroyView();
	}

}

/*
 * Runs a two-page screen for sending a recorded voice shout with a caption. The first page
 * searches merchants and nearby members; the second page searches products. onCreate reads the
 * voice file, its length and the query words from the launching Intent, then builds the merchant
 * page. Every search and every send first goes through locateThen for a saved position.
 * refreshShopList stores range, type, reply and search settings in shared fields, and
 * submitSelected and the load-more methods reuse them. The sentIds set and each adapter's sent ids
 * record which entries were already sent, so repeat taps are refused.
 */
package com.caltevel.www.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.DrabenoService.CallBDLocation;
import com.drabeno.service.managers.NearManager;
import com.drabeno.service.managers.ShoutManager;
import com.drabeno.service.sqlitedb.DrabenoDBHelper;
import com.drabeno.util.StringUtil;
import com.drabeno.util.ToastMakeText;
import com.drabeno.widget.ListViewNoScroll;
import com.drabeno.widget.MyListView;
import com.drabeno.widget.OptionDialog;
import com.caltevel.www.R;
import com.caltevel.www.ZhuyeActivity;
import com.caltevel.www.adapter.BasicAdapter.OnClickDataPress;
import com.caltevel.www.adapter.HyhProductAdapter;
import com.caltevel.www.adapter.HyhShopAdapter;
import com.caltevel.www.adapter.HyhTopShoutBusinessAdapter;
import com.caltevel.www.adapter.MyPagerAdapter;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.PubRange;
import com.caltevel.www.entity.Releasescope;
import com.caltevel.www.entity.Shout;
import com.caltevel.www.entity.ShoutContent;
import com.caltevel.www.entity.ShoutSearch;
import com.caltevel.www.user.post.PostMsg;
import com.caltevel.www.widget.ActivityCommon;
import com.caltevel.www.widget.YMDialog;
import com.caltevel.www.widget.YMDialog2;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 
 * 一键群发
 * 
 *
 */
public class HyhSearchActivity extends DrabenoActivity implements OnClickListener {

	/**
	 * Self-reference so anonymous listeners can reach fields such as selectedRanges and pass a
	 * Context without qualifying the outer class.
	 */
	HyhSearchActivity activity = this;
	
	private Button topRightButton;
	private Button backButton;
	
	ViewPager viewPager;
	/**
	 * Pages in pager order: index 0 is the merchant and member page, index 1 the product page;
	 * onPageSelected depends on this order.
	 */
	private ArrayList<View> pageViews;

	private LayoutInflater layoutInflater;
	/**
	 * Inflated merchant page. Every merchant-tab view is looked up inside it, so initViews must
	 * set it before loadTopBusinessTab or loadShopTab run.
	 */
	private ViewGroup shopPageView = null;

	// 店铺tab
	LinearLayout shopMoreLayout;
	LinearLayout personMoreLayout;

	private MyPagerAdapter pagerAdapter;
	private RadioGroup tabGroup;
	/**
	 * The two tab buttons are kept in step with the pager: checking one moves the pager, and a
	 * page change checks the matching button.
	 */
	RadioButton[] tabButtons;

	// 联盟商家
	TextView shopTitleView;

	// 附近会员
	TextView personTitleView;

	View shopPersonDivider;

	HyhTopShoutBusinessAdapter topBusinessAdapter;// 顶级联盟商家适配器
	/**
	 * Plain merchant list (adapter type 1). The bulk send button takes at most its first ten
	 * items, and a null value means the merchant page has not been built yet.
	 */
	HyhShopAdapter shopAdapter;
	/**
	 * Nearby member list, built with adapter type 2; tapping an entry opens that member's page
	 * instead of sending.
	 */
	HyhShopAdapter personAdapter;

	// 产品
	HyhProductAdapter productAdapter;
	
	// 显示空结果下面布局
	LinearLayout emptyResultLayout; 

	// 语音档
	private String voiceFilePath = "";
	/**
	 * Recording length from the speechtime extra, 0 when absent; sent unchanged as speechtime.
	 */
	private long speechTime = 0;

	/**
	 * Sent as pubway; showScopeDialog sets it to 1 when rangeValue is negative and to 0 otherwise.
	 */
	int pubWay = 0;

	// 咨询内容字符
	String keywords = "";

	// 高级选项相关
	TextView rangeTextView = null;
	/**
	 * Label for the product tab's range; it stays null until loadProductTab runs, so every writer
	 * checks it first.
	 */
	TextView productRangeTextView = null;
	private ListViewNoScroll topBusinessListView;
	private ListViewNoScroll shopListView;
	private ListViewNoScroll personListView;
	/**
	 * Pull-to-refresh product list. Its footer is set to 0 before a load-more request, to 1 after
	 * a full page or a failure, and to 2 after a short or empty page.
	 */
	MyListView productListView;
	Button submitButton;

	// 已发送id
	HashSet<Long> sentIds = new HashSet<Long>();

	// 位置信息
	boolean locationReady = false;

	// 选中的商家uid集
	ArrayList<Long> selectedUids = new ArrayList<Long>();
	
	/**
	 * Range options picked in the range dialog, keyed by option id with display text as value. It
	 * is handed to OptionDialog each time the dialog opens, and the dialog callback replaces it as
	 * a whole.
	 */
	HashMap<String, String> selectedRanges = new HashMap<String, String>();

	/**
	 * Merchant range value, taken from the search response or from the Releasescope whose id
	 * matches rangeId; sent as range in merchant searches.
	 */
	protected long rangeValue = 0;
	/**
	 * Merchant range id, sent as rangeid in merchant searches and as range when a shout is sent.
	 */
	long rangeId = 0;
	/**
	 * Search id from the last merchant search, sent with each shout as search_id; reset to 0 when
	 * that search fails.
	 */
	protected long searchId = 0;
	/**
	 * Value from the last merchant search that is sent back as notin on load-more requests;
	 * cleared when the search fails.
	 */
	String notIn = "";

	// 产品的信息
	protected long productRangeValue = 0;
	long productRangeId = 0;
	/**
	 * Type id from the merchant search's range. It is used both to fetch the range options and as
	 * the shout's typeid.
	 */
	String typeId = "";
	protected long activeTime = 0;
	/**
	 * Sent as activetime in a shout; filled from activetimeid in the merchant search response.
	 */
	protected long activeTimeId = 0;
	protected long maxReplyCount = 0;
	/**
	 * Product page number, starting at 1. Refresh, search and sort changes reset it to 1;
	 * load-more increments it.
	 */
	int productPageNo = 1;
	/**
	 * Product page size; a page returning at least this many rows is treated as possibly followed
	 * by more.
	 */
	int pageSize = 20;
	/**
	 * Product sort key, sent as by; the sort radio group switches it among buy_num, price and m.
	 */
	String sortBy = "m";

	private String reservedValue1 = "0";
	private String reservedValue2 = "0";
	private String reservedValue3 = "0";
	private String reservedValue4 = "0";

	// 群发提交参数
	RequestParams submitParams = null;

	/**
	 * 获取定位地址
	 * 
	 * @param onGetAddress
	 */
	private void locateThen(final OnGetAddress onGetAddress) {

		// 上次保存的经度、纬度与城市
		final String longitude = DrabenoApplication.systemSp.getString("long", "");
		final String latitude = DrabenoApplication.systemSp.getString("lat", "");
		final String address = DrabenoApplication.systemSp.getString("city", "");

		// Both branches hand over the saved values at once. The location request only sets
		// locationReady when its result arrives, so calls keep using the last saved position, and
		// the request is skipped once a result has come in.
		if (!locationReady) {

			final DrabenoService drabenoService = DrabenoService.getInstance();
			drabenoService.requestLocation(new CallBDLocation() {

				@Override
				public void onLocationReceived(String jingdu, String weidu, String address) {
					// The coordinates and address received here are not passed on; only the flag
					// changes, which routes later calls to the cached branch.
					locationReady = true;
				}
			});

			// 首次获取不到地址时用上次保存的地址
			onGetAddress.onAddressReady(longitude, latitude, address);

		} else {

			// 使用缓存的定位结果
			onGetAddress.onAddressReady(longitude, latitude, address);

		}

	}

	/**
	 * 向所有选中店铺群发会话
	 */
	final void submitSelected(final OnSubmitHyhCallBack sbCallBack, final boolean topLimit,
			final ArrayList<Long> selectedUids, final ArrayList<Long> selectedShoutIds) {

		// When netWorkDialog() returns false, the caller's id list is cleared and onSubmitDone is
		// never called for this attempt.
		if (!this.netWorkDialog()) {
			if (selectedShoutIds != null && selectedShoutIds.size() > 0) {
				selectedShoutIds.clear();
			}
			return;
		}

		// An empty uid list only shows a toast and clears the id list; no request is made.
		if (selectedUids == null || selectedUids.size() <= 0) {
			Toast.makeText(this, getText(R.string.select_at_least_one_merchant), Toast.LENGTH_SHORT).show();
			if (selectedShoutIds != null && selectedShoutIds.size() > 0) {
				selectedShoutIds.clear();
			}
			return;
		}

		// A new parameter set is made for each send. It is kept in a field because the location
		// callback below adds long, lat and search_id to it later.
		submitParams = new RequestParams();
		submitParams.put("range", rangeId);
		submitParams.put("typeid", typeId);
		submitParams.put("pubway", pubWay);
		submitParams.put("maxReplycount", maxReplyCount);
		submitParams.put("activetime", activeTimeId);
		submitParams.put("caption", keywords);
		try {
			// If the voice file cannot be attached, the exception is caught and printed, and the
			// shout is still sent without the speech part.
			submitParams.put("speech", new File(voiceFilePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		submitParams.put("speechtime", speechTime);
		// Single-entry sends pass topLimit false and add the user's own id as shout_uid. Bulk
		// sends from the submit button pass true and leave it out.
		if (!topLimit) {
			submitParams.put("shout_uid", user.id);
		}

		// Joins the uids with commas and then drops the trailing comma; for example, [5, 8, 13]
		// becomes "5,8,13".
		StringBuffer uidsString = new StringBuffer();
		for (Long uid : selectedUids) {
			uidsString.append(uid).append(",");
		}
		if (uidsString.length() > 0 && uidsString.lastIndexOf(",") == uidsString.length() - 1) {
			uidsString.deleteCharAt(uidsString.length() - 1);
		}
		submitParams.put("uids", uidsString.toString());

		// The loading dialog opened here is closed in both the success and the failure callback
		// below.
		DrabenoAlertDialog.loadDialog(HyhSearchActivity.this);
		locateThen(new OnGetAddress() {

			@Override
			public void onAddressReady(String longitude, String latitude, String address) {

				submitParams.put("long", longitude + "");
				submitParams.put("lat", latitude + "");
				// searchId is read when the callback runs, so it carries the result of the latest
				// refreshShopList.
				submitParams.put("search_id", searchId);
				ShoutManager.getInstance().sendShout(submitParams, new DrabenoManager_I.OnAsynGetOneListener() {

					@Override
					public void OnGetOneDone(DrabenoEntity_I enity) {

						DrabenoAlertDialog.closeDialog();

						Shout shout = (Shout) enity;

						// 组装一呼百应会话消息
						ShoutContent sc = new ShoutContent();
						// Builds the local conversation row for the sent shout. The sender falls
						// back to the current user, and the conversation id falls back to the
						// shout's own id when hyhid is not positive.
						sc.from_uid = shout.from_uid > 0 ? shout.from_uid : user.id;
						sc.msg_type = 102;
						sc.hyhid = shout.hyhid > 0 ? shout.hyhid : shout.id;
						sc.myuid = user.id;
						sc.id = sc.hyhid;
						// ctime and activetime are multiplied by 1000 before storing; for example,
						// 1500 becomes 1500000.
						sc.ctime = shout.ctime * 1000;
						sc.updateTime = sc.ctime;
						sc.activetime = shout.activetime * 1000;

						sc.from_user_head = user.head;
						sc.from_user_name = TextUtils.isEmpty(user.nickname) ? user.username : user.nickname;

						sc.speechUrl = shout.speech;
						// speechtime is divided by 1000 into speechLength; for example, 4000
						// becomes 4.
						sc.speechLength = shout.speechtime / 1000;
						sc.unreadSpeech = false;
						sc.caption = shout.caption;
						sc.is_read = 1;
						sc.litpic = shout.litpic;
						sc.maxReplycount = shout.maxReplycount;
						// When the shout has no reply_users, the stored text falls back to an
						// empty JSON array.
						sc.reply_users = shout.reply_users != null ? shout.reply_users.toString() : "[]";
						sc.isunfold = false;

						// If the DB helper cannot be created, the row is not saved, but the
						// broadcast and the callback below still run.
						DrabenoDBHelper<ShoutContent> dbHelper = null;
						try {
							dbHelper = new DrabenoDBHelper<ShoutContent>(ShoutContent.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dbHelper != null) {
							dbHelper.save(sc);
							try {
								dbHelper.close();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						// 发送广播通知 "一呼百应".界面或会话列表更新数据
						HyhSearchActivity.this.sendBroadcast(new Intent("roster.send.update.hyh.message"));

						// The caller gets back the same id list it passed in; every caller here
						// uses that list and then clears it.
						sbCallBack.onSubmitDone(selectedShoutIds);

					}

					@Override
					public void OnAsynRequestFail(String statusCode, String statusString) {

						// On failure the id list is left as it was and onSubmitDone is not called,
						// so nothing is marked as sent.
						Toast(statusString);

						// 关闭提交对话窗
						DrabenoAlertDialog.closeDialog();

					}
				});

			}
		});

	}

	/**
	 * Hides the soft keyboard through the back button's window token; any exception is caught and
	 * printed, so closing the screen goes on.
	 */
	final void hideKeyboard(boolean flag) {

		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(backButton.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*************************************************************************
	 * 初始化相关布局和数据
	 ************************************************************************/

	private void initViews() {

		// Must run after setContentView, because the lookups below read the content layout. It
		// wires the two-page pager and loads the merchant page, and the product page is filled on
		// its first selection.
		layoutInflater = activity.getLayoutInflater();

		// 顶部返回键与右键
		topRightButton = (Button) activity.findViewById(R.id.top_right_button);
		topRightButton.setVisibility(View.GONE);
		backButton = (Button) activity.findViewById(R.id.top_back_button);
		backButton.setBackgroundResource(R.drawable.top_back_btn);
		backButton.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText("喊一喊");

		// 主page
		viewPager = (ViewPager) findViewById(R.id.shout_senddata_pager);

		// tab型radio button
		tabGroup = (RadioGroup) findViewById(R.id.shout_senddata_rgrp);
		// Index 0 is checked at start, so the merchant page is the first tab shown.
		tabButtons = new RadioButton[2];
		tabButtons[0] = (RadioButton) activity.findViewById(R.id.shout_senddata_btn1);
		tabButtons[0].setChecked(true);
		tabButtons[1] = (RadioButton) activity.findViewById(R.id.shout_senddata_btn2);

		// 初始化各tab内容
		shopPageView = (ViewGroup) layoutInflater.inflate(R.layout.drabeno_shout_send_data_list_page, null);
		// Both pages are inflated without a parent, and the pager adapter shows them in list
		// order.
		productPageView = (ViewGroup) layoutInflater.inflate(R.layout.drabeno_shout_send_product_list_page, null);

		pageViews = new ArrayList<View>();
		pageViews.add(shopPageView);
		pageViews.add(productPageView);

		pagerAdapter = new MyPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		// 主page change
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int postion) {
				// Selecting page 0 runs both merchant loaders again; after the first build each
				// returns at once, because its adapter is no longer null.
				if (postion == 0) {
					tabButtons[0].setChecked(true);

					loadTopBusinessTab();
					loadShopTab();
				}

				if (postion == 1) {

					tabButtons[1].setChecked(true);
					// The first visit to page 1 builds the product tab and starts the first
					// product search; later visits do nothing new.
					loadProductTab();
				}
			}
		});

		// 主page监听
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Checking a tab moves the pager, whose listener checks the same button again. A
				// button that is already checked does not change state, so the two listeners do
				// not loop.
				switch (checkedId) {
				case R.id.shout_senddata_btn1:
					viewPager.setCurrentItem(0);

					break;
				case R.id.shout_senddata_btn2:
					viewPager.setCurrentItem(1);
					break;
				}

			}
		});

		// 动态加载layout中的信息
		loadTopBusinessTab();
		// loadTopBusinessTab must run first. It creates topBusinessAdapter and shopPersonDivider,
		// which the search started by loadShopTab needs when its result arrives.
		loadShopTab();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drabeno_activity_shout_senddata);

		// Reads the voicefile, speechtime and listanerWords extras; a missing string extra leaves
		// voiceFilePath or keywords null.
		Intent intent = activity.getIntent();
		voiceFilePath = intent.getStringExtra("voicefile");
		speechTime = intent.getLongExtra("speechtime", 0);
		keywords = intent.getStringExtra("listanerWords");

		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Empties each adapter's items and sent ids and drops the references. The merchant and
		// member search callbacks check these adapters for null and return early when the screen
		// is gone.
		if (shopAdapter != null) {
			shopAdapter.getItems().clear();
			shopAdapter.getSentIds().clear();
			shopAdapter = null;
		}

		if (topBusinessAdapter != null) {
			topBusinessAdapter.getItems().clear();
			topBusinessAdapter.getSentIds().clear();
			topBusinessAdapter = null;
		}

		if (personAdapter != null) {
			personAdapter.getItems().clear();
			personAdapter.getSentIds().clear();
			personAdapter = null;
		}

		if (productAdapter != null) {
			productAdapter.getItems().clear();
			productAdapter = null;
		}

		sentIds.clear();
		selectedUids.clear();

	}

	@Override
	public void onClick(View view) {

		// Only the back button is handled: the keyboard is hidden, then the screen closes.
		switch (view.getId()) {

		case R.id.top_back_button: {

			hideKeyboard(true);

			finish();
		}
			break;
		}

	}

	/*************************************************************************
	 * 商家列表相关
	 ************************************************************************/

	/**
	 * 加载搜索商家相关信息
	 */
	public void loadShopTab() {

		// Builds the merchant page once. shopAdapter is assigned inside this block, so later
		// calls, for example on page reselection, skip it all. The block ends by running the first
		// search.
		if (shopAdapter == null) {

			// Prefills the query box with the words passed in the Intent.
			final EditText text = (EditText) shopPageView.findViewById(R.id.shout_query_text);
			text.setText(keywords);

			rangeTextView = (TextView) shopPageView.findViewById(R.id.range_Text);
			shopEmptyView = (TextView) shopPageView.findViewById(R.id.shout_shop_empty_result);
			personEmptyView = (TextView) shopPageView.findViewById(R.id.shout_person_empty_result);
			personListView = (ListViewNoScroll) shopPageView.findViewById(R.id.drabeno_shout_person_listview_node);
			shopListView = (ListViewNoScroll) shopPageView.findViewById(R.id.drabeno_shout_shop_listview_node);
			submitButton = (Button) shopPageView.findViewById(R.id.drabeno_shout_submit_button);
			shopMoreLayout = (LinearLayout) shopPageView.findViewById(R.id.drabeno_shout_shop_more_layout);
			shopMoreLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadMoreShops();
				}
			});

			personMoreLayout = (LinearLayout) shopPageView.findViewById(R.id.drabeno_shout_person_more_layout);
			personMoreLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadMorePersons();
				}
			});
			shopTitleView = (TextView) shopPageView.findViewById(R.id.drabeno_shout_shop_title);
			personTitleView = (TextView) shopPageView.findViewById(R.id.drabeno_shout_person_title);
			
			// This layout is shown only when the top, plain and member lists all come back empty.
			emptyResultLayout = (LinearLayout) shopPageView.findViewById(R.id.drabeno_item_rank_data_xxxxx);

			// Fetches publish ranges and opens PostMsg with the last range in the list. Its result
			// comes back to onActivityResult under request code 258.
			shopPageView.findViewById(R.id.drabeno_item_rank_data).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DrabenoAlertDialog.loadDialog(HyhSearchActivity.this);
					NearManager.getInstance().getPubRangeList(new DrabenoManager_I.OnAsynGetListListener() {

						@Override
						public void OnGetListDone(ArrayList<DrabenoEntity_I> array) {
							DrabenoAlertDialog.closeDialog();

							if (array == null || array.size() <= 0) {
								new ToastMakeText(HyhSearchActivity.this).showToast("系统出错，请稍后再试！");
								return;
							}

							if (HyhSearchActivity.this != null && !HyhSearchActivity.this.isFinishing()) {

								// Only the last PubRange of the returned list is passed on to the
								// post screen.
								PubRange pubRange = (PubRange) array.get(array.size() - 1);
								if (pubRange != null) {
									DrabenoApplication.selectPhontCount = 9;
									Intent to = new Intent(HyhSearchActivity.this, PostMsg.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("pubRange", pubRange);
									to.putExtras(bundle);
									HyhSearchActivity.this.startActivityForResult(to, 258);
								}

							}

						}

						@Override
						public void OnAsynRequestFail(String statusCode, String statusString) {
							DrabenoAlertDialog.closeDialog();

							new ToastMakeText(HyhSearchActivity.this).showToast(statusString);

						}
					});
				}
			});

			// 商家列表
			shopAdapter = new HyhShopAdapter(HyhSearchActivity.this, 1);
			shopListView.setAdapter(shopAdapter);
			shopAdapter.setOnClickDataPress(new OnClickDataPress() {

				@Override
				public void onItemClick(DrabenoEntity_I data, int index) {

					final ShoutSearch search = (ShoutSearch) data;

					// An entry whose id is already in sentIds is refused with a toast and not sent
					// again.
					if (sentIds.contains(search.id)) {

						Toast("已经发送");
						return;
					}

					// selectedUids is a shared field, so a tap replaces whatever an earlier send
					// left there with this single uid.
					selectedUids.clear();
					selectedUids.add(search.uid);
					final ArrayList<Long> selectedShoutId = new ArrayList<Long>();
					selectedShoutId.add(search.id);

					submitSelected(new OnSubmitHyhCallBack() {

						@Override
						public void onSubmitDone(ArrayList<Long> selectedShoutIds) {
							if (selectedShoutIds != null && selectedShoutIds.size() > 0) {

								// The id list holds only the tapped entry's id, so this comparison
								// selects the named confirmation for that entry.
								if (search.id == selectedShoutIds.get(0)) {
									String companyName = search.company_name;

									// The shown name falls back from company_name to nickname to
									// username whenever FieldVal.value of the current choice is an
									// empty string.
									if (FieldVal.value(companyName).equals("")) {

										if (FieldVal.value(search.nickname).equals("")) {
											companyName = search.username;
										} else {
											companyName = search.nickname;
										}

									}

									showSentDialog(search.id, companyName);

								} else { // 附近

									markSent(selectedShoutIds);

								}

								// Each sent id is also added to both merchant adapters' sent sets,
								// in addition to sentIds.
								for (Long shop_id : selectedShoutIds) {
									topBusinessAdapter.addSentId(shop_id);
									shopAdapter.addSentId(shop_id);
								}

								selectedShoutIds.clear();

							}

						}
					}, false, selectedUids, selectedShoutId);

				}
			});

			// 提交
			submitButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// 选中商家列表
					final ArrayList<DrabenoEntity_I> shopSelectedlist = new ArrayList<DrabenoEntity_I>();
					// count holds how many entries came from the top list, so the list size minus
					// count is the number of plain merchants taken.
					int count = 0;

					if (shopAdapter.getItems() != null) {

						ArrayList<DrabenoEntity_I> shopDatas = shopAdapter.getItems();

						// Takes at most the first ten plain merchants; with 25 loaded, only items
						// 0 to 9 are added.
						for (int i = 0; i < shopDatas.size(); i++) {

							if (i < 10) {
								shopSelectedlist.add(shopDatas.get(i));
							}
						}
					}

					if (topBusinessAdapter != null) {

						// Every top-list entry is added after the plain ones, with no cap.
						shopSelectedlist.addAll(topBusinessAdapter.getItems());
						count = topBusinessAdapter.getItems().size();
					}

					if (shopSelectedlist == null || shopSelectedlist.size() <= 0) {
						return;
					}

					// 检测选中的个数
					int temp = shopSelectedlist.size() - count;
					// Because of the cap of ten above, temp is never more than 10. The notice
					// branch therefore runs exactly when ten plain merchants were taken; for
					// example, 10 plain plus 3 top gives 13 - 3 = 10.
					if (temp < 10) { // 普通商家小于10个

						// Builds the uid list and the id list in step, skipping entries already in
						// sentIds, so the two lists stay index-aligned.
						selectedUids.clear();
						ArrayList<Long> selectedShoutId = new ArrayList<Long>();

						for (int i = 0; i < shopSelectedlist.size(); i++) {

							ShoutSearch search = (ShoutSearch) shopSelectedlist.get(i);
							if (sentIds.contains(search.id)) {
								// 跳过已经发送的
							} else {
								selectedUids.add(search.uid);
								selectedShoutId.add(search.id);
							}

						}

						// Bulk sends pass topLimit true, so no shout_uid is added. If every entry
						// was already sent, selectedUids is empty and submitSelected stops with
						// its toast.
						submitSelected(new OnSubmitHyhCallBack() {

							@Override
							public void onSubmitDone(ArrayList<Long> selectedShoutIds) {
								if (selectedShoutIds != null && selectedShoutIds.size() > 0) {

									markSent(selectedShoutIds);

									for (Long shop_id : selectedShoutIds) {
										shopAdapter.addSentId(shop_id);
										topBusinessAdapter.addSentId(shop_id);
									}

									// 一键群发按钮置成灰色
									submitButton.setEnabled(false);
									submitButton.setText("已发送");
									submitButton.setTextColor(Color.parseColor("#323232"));
									selectedShoutIds.clear();
								}

							}
						}, true, selectedUids, selectedShoutId);

					} else {

						// With ten plain merchants a notice is shown first, and the send happens
						// only when it is confirmed. The filtering and sending are then the same
						// as in the other branch.
						final YMDialog2 dialog = new YMDialog2(activity);
						dialog.setMessage("只支持发送到热点商家和10个普通商家！");
						dialog.setOnConfirmListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View view) {
								dialog.dismissDialog();

								selectedUids.clear();
								ArrayList<Long> selectedShoutId = new ArrayList<Long>();

								for (int i = 0; i < shopSelectedlist.size(); i++) {

									ShoutSearch search = (ShoutSearch) shopSelectedlist.get(i);
									if (sentIds.contains(search.id)) {
										// 跳过已经发送的
									} else {
										selectedUids.add(search.uid);
										selectedShoutId.add(search.id);
									}

								}

								submitSelected(new OnSubmitHyhCallBack() {

									@Override
									public void onSubmitDone(ArrayList<Long> selectedShoutIds) {

										if (selectedShoutIds != null && selectedShoutIds.size() > 0) {

											markSent(selectedShoutIds);

											for (Long shop_id : selectedShoutIds) {
												shopAdapter.addSentId(shop_id);
												topBusinessAdapter.addSentId(shop_id);
											}

											// 一键群发按钮置成灰色
											submitButton.setEnabled(false);
											submitButton.setText("已发送");
											submitButton.setTextColor(Color.parseColor("#323232"));
											selectedShoutIds.clear();
										}

									}
								}, true, selectedUids, selectedShoutId);

							}
						});

					}

				}
			});

			// 个人列表
			personAdapter = new HyhShopAdapter(HyhSearchActivity.this, 2);
			personListView.setAdapter(personAdapter);
			// Tapping a member opens the member page for that entry's id; nothing is sent.
			personAdapter.setOnClickDataPress(new OnClickDataPress() {

				@Override
				public void onItemClick(DrabenoEntity_I data, int index) {

					ShoutSearch search = (ShoutSearch) data;

					// 跳转到会员资料界面
					ActivityCommon.openUserPage(search.id, activity, null);

				}
			});

			RelativeLayout rela = (RelativeLayout) shopPageView.findViewById(R.id.drabeno_shout_search_Range);
			// Opens the range picker for the merchant tab, which is type 1.
			rela.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					fetchScopeOptions(1);

				}
			});

			// 搜索
			Button setvBtn = (Button) shopPageView.findViewById(R.id.shout_query_btn);
			setvBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					// The query text becomes the shared keywords, so the product tab's next search
					// also uses it.
					keywords = text.getText().toString().trim();
					refreshShopList();

				}
			});

			// First merchant search, run once when the page is built.
			this.refreshShopList();
		}
	}

	public void fetchScopeOptions(final int type) {
		// Fetches range options for the current typeId and opens the picker. Type 1 updates the
		// merchant range fields and type 2 the product ones.
		DrabenoAlertDialog
				.loadDialog(HyhSearchActivity.this);
		ShoutManager.getInstance().getReleaseScopes(typeId, new DrabenoManager_I.OnAsynGetListListener() {

			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> array) {
				DrabenoAlertDialog.closeDialog();

				if (HyhSearchActivity.this == null || HyhSearchActivity.this.isFinishing()) {
					return;
				}

				if (array != null && array.size() > 0) {
					showScopeDialog(array, type);
				} else {
					// An empty or missing option list only shows a toast; no picker opens.
					Toast("没有数据");
				}

			}

			@Override
			public void OnAsynRequestFail(String statusCode, String statusString) {

				DrabenoAlertDialog.closeDialog();

				Toast(statusString);

			}

		});
	}

	/**
	 * 显示发送成功消息
	 * 
	 * @param id
	 * @param name
	 */
	void showSentDialog(long id, String name) {

		// Shows a confirmation with the merchant name and records the id in sentIds, so a later
		// tap on it is refused. Exceptions are swallowed, and because the id is added last, a
		// failure while building the dialog leaves it unrecorded.
		try {

			final YMDialog2 dialog = new YMDialog2(this);
			dialog.setMessage(String.format(getString(R.string.already_send), FieldVal.value(name)));
			dialog.setOnConfirmListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dialog.dismissDialog();
				}
			});

			sentIds.add(id);
		} catch (Exception e) {
		}

	}

	/**
	 * Adds every id to sentIds and shows one confirmation for the whole batch, with a fixed place
	 * word in the message instead of a merchant name.
	 */
	void markSent(ArrayList<Long> selectedIds) {

		try {

			if (selectedIds != null && selectedIds.size() > 0) {

				for (Long id : selectedIds) {
					sentIds.add(id);
				}

			}

		} catch (Exception e) {
		}

		final YMDialog2 dialog = new YMDialog2(this);
		dialog.setMessage(String.format(getString(R.string.already_send), "周围"));
		dialog.setOnConfirmListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismissDialog();
			}
		});

	}

	// 弹出范围选择框
	public void showScopeDialog(final ArrayList<DrabenoEntity_I> array, final int type) {

		// Opens the option dialog over the fetched list with the current selectedRanges; the
		// callback below replaces that map with the new choice.
		final OptionDialog dialog = new OptionDialog(activity, R.style.optionDialog, array, "发布范围选择",
				selectedRanges, true, OptionDialog.ItemType.Releasescope);
		dialog.setCallback(new OptionDialog.DialogSelectDataCallBack() {

			@Override
			public void onDataSelected(HashMap<String, String> selectedDatas) {

				activity.selectedRanges = selectedDatas;

				// Only the first key is used, parsed from text to a number. With several picks,
				// which key comes first depends on HashMap iteration order.
				String[] ids = selectedDatas.keySet().toArray(new String[0]);
				if (ids.length >= 1) {

					if (type == 1) {
						rangeId = Integer.parseInt(ids[0]);
					} else if (type == 2) {
						productRangeId = Integer.parseInt(ids[0]);
					}

					// Copies the chosen option's range into rangeValue or productRangeValue by
					// matching Releasescope.id; if nothing matches, the old value stays.
					for (int i = 0; i < array.size(); i++) {

						Releasescope rs = (Releasescope) array.get(i);
						
						if(type == 1){
							if (rs.id == rangeId) {
								rangeValue = rs.range;
							}
						}else if(type == 2){
							if (rs.id == productRangeId) {
								productRangeValue = rs.range;
							}
						}
						
						

					}

				}

				// An empty selection resets the label to a prompt; otherwise the label shows every
				// chosen name joined by commas.
				if (selectedDatas.size() == 0) {

					if (type == 1) {

						if (rangeTextView != null) {
							rangeTextView.setText("请选择");
						}

					}

					if (type == 2) {

						if (productRangeTextView != null) {
							productRangeTextView.setText("请选择");
						}

					}

				} else {
					String[] vals = selectedDatas.values().toArray(new String[0]);

					if (type == 1) {

						if (rangeTextView != null) {
							rangeTextView.setText(StringUtil.join(vals, ","));
						}

					}

					if (type == 2) {

						if (productRangeTextView != null) {
							productRangeTextView.setText(StringUtil.join(vals, ","));
						}

					}

				}

				// pubWay is recomputed from rangeValue after every selection, including type 2
				// selections, which leave rangeValue unchanged.
				if (rangeValue < 0) {
					pubWay = 1;
				} else {
					pubWay = 0;
				}

			}
		});

	}

	final void loadMoreShops() {

		// Requests the next merchant page using shopPageNo and the notIn value from the last
		// search. Each path below closes the loading dialog.
		DrabenoAlertDialog.loadDialog(HyhSearchActivity.this);
		locateThen(new OnGetAddress() {

			@Override
			public void onAddressReady(String longitude, String latitude, String address) {

				RequestParams params = new RequestParams();
				params.put("keywords", keywords);
				params.put("long", longitude);
				params.put("lat", latitude);
				params.put("rangeid", rangeId);
				params.put("range", rangeValue);
				params.put("address", address);
				params.put("page", shopPageNo);
				params.put("notin", notIn);

				ShoutManager.getInstance().searchMoreShops(params, new DrabenoManager_I.OnAsynGetJsonObjectListener() {

					@Override
					public void OnGetJsonObjectDone(JSONObject result) {

						try {

							long countPage = 0, thisPage = 0;

							if (result.has("countPage"))
								countPage = result.getLong("countPage");
							if (result.has("thisPage"))
								thisPage = result.getLong("thisPage");
							
							
							// The screen may have been destroyed while waiting, and onDestroy
							// nulls the adapters.
							if (shopAdapter == null || topBusinessAdapter == null) {
								DrabenoAlertDialog.closeDialog();
								return;
							}

							// Once the returned page reaches the page count, the more row is
							// hidden; for example, thisPage 3 with countPage 3 hides it. Missing
							// keys give 0 and 0, which also hides it.
							if(thisPage >= countPage){
								shopMoreLayout.setVisibility(View.GONE);
								Toast("已显示全部商家");
								
							}else{
								shopMoreLayout.setVisibility(View.VISIBLE);
							}
							
							// The next request asks for the page after the one returned; for
							// example, thisPage 2 sets shopPageNo to 3.
							shopPageNo = thisPage + 1;
							
							
							
							JSONArray shops = null;

							if (result.has("datas"))
								shops = result.getJSONArray("datas");

							PageList pageList = new PageList();
							if (shops != null && shops.length() > 0) {

								for (int i = 0; i < shops.length(); i++) {
									JSONObject jsonObj = shops.getJSONObject(i);
									ShoutSearch search = new ShoutSearch(jsonObj);
									// Load-more rows are plain entries, not hot and with rank 0,
									// and they are appended to the plain list.
									search.isHot = false;
									search.rank = 0;
									pageList.add(search);
								}

								setShopVisible(true);
								shopAdapter.addItems(pageList, false);

							} 

							// The divider between the top and plain lists is visible only when
							// both lists have entries.
							if (topBusinessAdapter.getCount() <= 0 && shopAdapter.getCount() <= 0) {

								setShopVisible(false);
								shopPersonDivider.setVisibility(View.GONE);

							}
							if (topBusinessAdapter.getCount() <= 0 || shopAdapter.getCount() <= 0) {

								shopPersonDivider.setVisibility(View.GONE);

							}
							if (topBusinessAdapter.getCount() > 0 && shopAdapter.getCount() > 0) {

								shopPersonDivider.setVisibility(View.VISIBLE);

							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						topBusinessAdapter.notifyDataSetChanged();
						shopAdapter.notifyDataSetChanged();

						DrabenoAlertDialog.closeDialog();

					}

					@Override
					public void OnAsynRequestFail(String statusCode, String statusString) {

						DrabenoAlertDialog.closeDialog();

						Toast(statusString);

					}

				});

			}
		});

	}

	final void loadMorePersons() {

		DrabenoAlertDialog.loadDialog(HyhSearchActivity.this);
		locateThen(new OnGetAddress() {

			@Override
			public void onAddressReady(String longitude, String latitude, String address) {

				RequestParams params = new RequestParams();
				params.put("keywords", keywords);
				params.put("long", longitude);
				params.put("lat", latitude);
				params.put("rangeid", rangeId);
				params.put("range", rangeValue);
				params.put("address", address);
				params.put("page", personPageNo);
				params.put("notin", notIn);

				ShoutManager.getInstance().searchMorePersons(params, new DrabenoManager_I.OnAsynGetJsonObjectListener() {

					@Override
					public void OnGetJsonObjectDone(JSONObject result) {

						try {

							// Returns early if onDestroy has already run, since the member list
							// and its adapter are gone.
							if (personAdapter == null) {
								DrabenoAlertDialog.closeDialog();
								return;
							}
							long countPage = 0, thisPage = 0;
							if (result.has("countPage"))
								countPage = result.getLong("countPage");
							if (result.has("thisPage"))
								thisPage = result.getLong("thisPage");

							// Same paging rule as the merchant list: the more row is hidden once
							// thisPage reaches countPage.
							if(thisPage >= countPage){
								personMoreLayout.setVisibility(View.GONE);
								Toast("已显示全部个人");
								
							}else{
								personMoreLayout.setVisibility(View.VISIBLE);
							}
							
							
							// The next request asks for the page after the one returned.
							personPageNo = thisPage + 1;

							JSONArray shops = null;

							if (result.has("datas"))
								shops = result.getJSONArray("datas");

							PageList pageList = new PageList();
							if (shops != null && shops.length() > 0) {

								for (int i = 0; i < shops.length(); i++) {
									JSONObject jsonObj = shops.getJSONObject(i);
									ShoutSearch search = new ShoutSearch(jsonObj);
									search.isHot = false;
									search.rank = 0;
									pageList.add(search);
								}

								setPersonVisible(true);
								personAdapter.addItems(pageList, false);


							} else if (personAdapter.getCount() <= 0) {
								// An empty page hides the member list only if nothing was loaded
								// before, so rows from earlier pages stay visible.
								setPersonVisible(false);
							}

							
						} catch (JSONException e) {
							e.printStackTrace();
						}

						personAdapter.notifyDataSetChanged();

						DrabenoAlertDialog.closeDialog();

					}

					@Override
					public void OnAsynRequestFail(String statusCode, String statusString) {

						DrabenoAlertDialog.closeDialog();

						Toast(statusString);

					}

				});

			}

		});

	}

	TextView shopEmptyView;
	TextView personEmptyView;

	public void setShopVisible(boolean flag) {

		// Switches between the list and its empty-result text; the shop divider is looked up
		// through the content view on each call.
		if (flag) {
			shopEmptyView.setVisibility(View.GONE);
			shopListView.setVisibility(View.VISIBLE);
			findViewById(R.id.drabeno_shout_shop_divider).setVisibility(View.VISIBLE);
		} else {
			shopEmptyView.setVisibility(View.VISIBLE);
			shopListView.setVisibility(View.GONE);
			findViewById(R.id.drabeno_shout_shop_divider).setVisibility(View.GONE);
		}

	}

	/**
	 * Next merchant page to request. refreshShopList resets it to 1 and each result moves it
	 * forward; personPageNo works the same way for members.
	 */
	long shopPageNo = 1;
	long personPageNo = 1;

	/**
	 * 添加热点商家适配器
	 */
	public void loadTopBusinessTab() {

		// Builds the top list once. shopPersonDivider is also found here, so this must run before
		// any merchant search result arrives.
		if (topBusinessAdapter == null) {

			topBusinessListView = (ListViewNoScroll) shopPageView.findViewById(R.id.shout_shop_data_page);

			shopPersonDivider = shopPageView
					.findViewById(R.id.drabeno_shout_search_shop_person_divider);

			// 热点商家适配器
			topBusinessAdapter = new HyhTopShoutBusinessAdapter(HyhSearchActivity.this, 1);
			topBusinessListView.setAdapter(topBusinessAdapter);

			topBusinessAdapter.setOnClickDataPress(new OnClickDataPress() {

				@Override
				public void onItemClick(DrabenoEntity_I data, int index) {

					final ShoutSearch search = (ShoutSearch) data;

					// Same single-entry flow as the plain list: an already sent entry is refused,
					// otherwise it is sent alone with topLimit false.
					if (sentIds.contains(search.id)) {
						Toast("已经发送");
						return;
					}

					selectedUids.clear();
					selectedUids.add(search.uid);
					ArrayList<Long> selectedShoutId = new ArrayList<Long>();
					selectedShoutId.add(search.id);

					submitSelected(new OnSubmitHyhCallBack() {

						@Override
						public void onSubmitDone(ArrayList<Long> selectedShoutIds) {
							if (selectedShoutIds != null && selectedShoutIds.size() > 0) {

								if (search.id == selectedShoutIds.get(0)) {
									String companyName = search.company_name;

									if (FieldVal.value(companyName).equals("")) {

										if (FieldVal.value(search.nickname).equals("")) {
											companyName = search.username;
										} else {
											companyName = search.nickname;
										}

									}

									showSentDialog(search.id, companyName);

								} else { // 附近

									markSent(selectedShoutIds);

								}

								for (Long shop_id : selectedShoutIds) {
									topBusinessAdapter.addSentId(shop_id);
									shopAdapter.addSentId(shop_id);
								}

								selectedShoutIds.clear();

							}

						}
					}, false, selectedUids, selectedShoutId);

				}
			});

		}
	}

	public void setPersonVisible(boolean flag) {

		if (flag) {
			personEmptyView.setVisibility(View.GONE);
			personListView.setVisibility(View.VISIBLE);
		} else {
			personEmptyView.setVisibility(View.VISIBLE);
			personListView.setVisibility(View.GONE);
		}

	}

	/*************************************************************************
	 * 产品列表相关
	 ************************************************************************/

	private ViewGroup productPageView = null;
	TextView productEmptyView;

	/**
	 * 加了产品搜索信息
	 */
	public void loadProductTab() {

		// Built on the first visit to page 1; productRangeTextView and productEmptyView are null
		// until then.
		if (productAdapter == null) {

			final EditText text = (EditText) productPageView.findViewById(R.id.shout_query_text);
			text.setText(keywords);

			productRangeTextView = (TextView) productPageView.findViewById(R.id.range_Text);
			productEmptyView = (TextView) productPageView.findViewById(R.id.shout_shop_empty_result);
			productListView = (MyListView) productPageView
					.findViewById(R.id.drabeno_shout_shop_listview_node);

			RelativeLayout rela = (RelativeLayout) productPageView.findViewById(R.id.drabeno_shout_search_Range);
			rela.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					fetchScopeOptions(2);
				}
			});

			productAdapter = new HyhProductAdapter(HyhSearchActivity.this);
			productListView.setAdapter(productAdapter);
			// The footer starts at status 2 until the first product page reports its size.
			productListView.setFooterStatus(2);
			productListView.setonRefreshListener(new MyListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Pull-to-refresh restarts at page 1, and the first-page result clears the
					// list before adding.
					productPageNo = 1;
					DrabenoAlertDialog.loadDialog(activity);
					loadProductList();
				}
			});

			// 添加下拉加载更多
			productListView.setOnMoreListener(new MyListView.OnMoreListener() {
				@Override
				public void onLoadMore() {
					// The page number is advanced before the request; a failed request steps it
					// back so the same page is asked for again.
					productPageNo++;
					// The footer is set to status 0 while the next page loads.
					productListView.setFooterStatus(0);
					loadProductList();
				}

				@Override
				public void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount,
						int state) {
				}
			});

			// 搜索
			Button setvBtn = (Button) productPageView.findViewById(com.caltevel.www.R.id.btn_search_product);
			setvBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {

					// Writes the shared keywords, so the merchant tab's next search also uses this
					// text; the product list restarts at page 1.
					keywords = text.getText().toString().trim();
					productPageNo = 1;
					DrabenoAlertDialog.loadDialog(activity);
					loadProductList();
				}
			});

			// 显示pop框
			DrabenoAlertDialog.loadDialog(this);
			// First product search; loadProductList closes the dialog opened just before it.
			loadProductList();

			RadioGroup rGroup = (RadioGroup) productPageView.findViewById(R.id.drabeno_shout_rgroup_smaller);
			rGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {

					// Each sort change restarts at page 1 and searches again, without opening the
					// loading dialog first.
					switch (checkedId) {
					case R.id.drabeno_shout_radio_sell_count:
						sortBy = "buy_num";
						productPageNo = 1;
						loadProductList();
						break;

					case R.id.drabeno_shout_radio_price:
						sortBy = "price";
						productPageNo = 1;
						loadProductList();
						break;

					case R.id.drabeno_shout_radio_last_time:
						sortBy = "m";
						productPageNo = 1;
						loadProductList();
						break;

					}

				}
			});

		}

	}

	/**
	 * 提交参数更新浏览信息
	 */
	public void refreshShopList() {

		// Runs a full merchant search and rebuilds the top, plain and member lists. It also resets
		// every sent marker and the send button, and stores the range, type and reply settings
		// that later sends and searches use.
		DrabenoAlertDialog.loadDialog(HyhSearchActivity.this);

		// Both page counters restart here, and each one moves forward below only when its list
		// received rows.
		shopPageNo = 1;
		personPageNo = 1;
		locateThen(new OnGetAddress() {

			@Override
			public void onAddressReady(String longitude, String latitude, String address) {

				RequestParams params = new RequestParams();
				params.put("keywords", keywords);
				params.put("long", longitude);
				params.put("lat", latitude);
				params.put("rangeid", rangeId);
				params.put("range", rangeValue);
				params.put("address", address);

				ShoutManager.getInstance().searchAll(params, new DrabenoManager_I.OnAsynGetJsonObjectListener() {

					@Override
					public void OnGetJsonObjectDone(JSONObject result) {

						if (shopAdapter == null || topBusinessAdapter == null || personAdapter == null) {
							DrabenoAlertDialog.closeDialog();
							return;
						}

						// A new search re-enables the bulk send button and clears every record of
						// earlier sends.
						submitButton.setEnabled(true);
						submitButton.setText("一键群发");
						submitButton.setTextColor(Color.parseColor("#ffffff"));

						shopAdapter.getSentIds().clear();
						shopAdapter.notifyDataSetChanged();

						topBusinessAdapter.getSentIds().clear();
						topBusinessAdapter.notifyDataSetChanged();

						personAdapter.getSentIds().clear();
						personAdapter.notifyDataSetChanged();

						sentIds.clear();

						try {

							JSONObject shoutData = null;
							if (result.has("datas"))
								shoutData = result.getJSONObject("datas");

							// 发布范围
							JSONObject shoutRange = null;
							if (shoutData.has("range"))
								shoutRange = shoutData.getJSONObject("range");

							String rangeName = "";
							if (shoutRange.has("rangename"))
								rangeName = shoutRange.getString("rangename");
							if (rangeName != null && !"".equals(rangeName))
								if (rangeTextView != null) {
									rangeTextView.setText(rangeName);
								}

							// Any missing key falls back to 0 or an empty string.
							rangeId = shoutRange.has("id") ? shoutRange.getLong("id") : 0;
							rangeValue = shoutRange.has("range") ? shoutRange.getLong("range") : 0;
							activeTimeId = shoutRange.has("activetimeid") ? shoutRange
									.getLong("activetimeid") : 0;
							activeTime = shoutRange.has("activetime") ? shoutRange.getLong("activetime")
									: 0;
							typeId = shoutRange.has("typeid") ? shoutRange.getString("typeid") : "";
							maxReplyCount = shoutRange.has("maxreplycount") ? shoutRange
									.getLong("maxreplycount") : 0;

							// search_id and notin come from the data object itself, not from its
							// range.
							searchId = shoutData.has("search_id") ? shoutData.getLong("search_id") : 0;
							notIn = shoutData.has("notin") ? shoutData.getString("notin") : "";

							// All three lists are cleared before refilling, so the top list holds
							// only this response's group, VIP and hot entries.
							topBusinessAdapter.clearItems();
							shopAdapter.clearItems();
							personAdapter.clearItems();

							// 顶级会员商家
							try {
								// Each of these nodes may be an array or a single object.
								// getJSONArray throws on an object, and the catch then reads it as
								// one entry.
								JSONArray shopVipNode = null;
								if (shoutData.has("shoutGroupNode"))
									shopVipNode = shoutData.getJSONArray("shoutGroupNode");

								PageList pageList = new PageList();
								if (shopVipNode != null && shopVipNode.length() > 0) {

									for (int i = 0; i < shopVipNode.length(); i++) {
										JSONObject jsonObj = shopVipNode.getJSONObject(i);
										ShoutSearch search = new ShoutSearch(jsonObj);
										search.isHot = false;
										// Group entries get rank 2, VIP entries rank 1, and hot
										// entries rank 0 with isHot set; all three go into the top
										// list.
										search.rank = 2;
										pageList.add(search);
									}

									setShopVisible(true);
									topBusinessAdapter.addItems(pageList, false);

								}
							} catch (Exception e) {

								JSONObject shopNode = null;
								if (shoutData.has("shoutGroupNode"))
									shopNode = shoutData.getJSONObject("shoutGroupNode");

								PageList pageList = new PageList();
								ShoutSearch search = new ShoutSearch(shopNode);
								search.isHot = false;
								search.rank = 2;
								pageList.add(search);

								setShopVisible(true);
								topBusinessAdapter.addItems(pageList, false);

							}

							// 普通会员商家
							try {
								JSONArray shopVipNode = null;
								if (shoutData.has("shoutVipNode"))
									shopVipNode = shoutData.getJSONArray("shoutVipNode");

								PageList pageList = new PageList();
								if (shopVipNode != null && shopVipNode.length() > 0) {

									for (int i = 0; i < shopVipNode.length(); i++) {
										JSONObject jsonObj = shopVipNode.getJSONObject(i);
										ShoutSearch search = new ShoutSearch(jsonObj);
										search.isHot = false;
										search.rank = 1;
										pageList.add(search);
									}

									setShopVisible(true);

									// VIP entries go into the top list, not the plain list.
									topBusinessAdapter.addItems(pageList, false);

								}
							} catch (Exception e) {
								JSONObject shopNode = null;
								if (shoutData.has("shoutVipNode"))
									shopNode = shoutData.getJSONObject("shoutVipNode");

								PageList pageList = new PageList();
								ShoutSearch search = new ShoutSearch(shopNode);
								search.isHot = false;
								search.rank = 1;
								pageList.add(search);

								setShopVisible(true);
								topBusinessAdapter.addItems(pageList, false);

							}

							// 热点商家
							try {

								JSONArray shopBizNode = null;
								if (shoutData.has("shoutBizNode"))
									shopBizNode = shoutData.getJSONArray("shoutBizNode");

								PageList pageList = new PageList();
								if (shopBizNode != null && shopBizNode.length() > 0) {

									for (int i = 0; i < shopBizNode.length(); i++) {
										JSONObject jsonObj = shopBizNode.getJSONObject(i);
										ShoutSearch search = new ShoutSearch(jsonObj);
										search.isHot = true;
										search.rank = 0;
										pageList.add(search);
									}
									setShopVisible(true);

									topBusinessAdapter.addItems(pageList, false);

								}
							} catch (Exception e) {

								JSONObject shopNode = null;
								if (shoutData.has("shoutBizNode"))
									shopNode = shoutData.getJSONObject("shoutBizNode");

								PageList pageList = new PageList();
								ShoutSearch search = new ShoutSearch(shopNode);
								search.isHot = true;
								search.rank = 0;
								pageList.add(search);

								setShopVisible(true);
								topBusinessAdapter.addItems(pageList, false);

							}

							// bizList fills the plain merchant list and userList fills the member
							// list.
							JSONArray shops = null;
							if (shoutData.has("bizList"))
								shops = shoutData.getJSONArray("bizList");

							JSONArray users = null;
							if (shoutData.has("userList"))
								users = shoutData.getJSONArray("userList");

							PageList pageList = new PageList();
							if (shops != null && shops.length() > 0) {

								for (int i = 0; i < shops.length(); i++) {
									JSONObject jsonObj = shops.getJSONObject(i);
									ShoutSearch search = new ShoutSearch(jsonObj);
									search.isHot = false;
									search.rank = 0;
									pageList.add(search);
								}

								setShopVisible(true);
								shopAdapter.clearItems();
								shopAdapter.addItems(pageList, false);

							} 
							
							// When both merchant lists are empty, the merchant list, divider and
							// more row are hidden and paging restarts at 1.
							if (topBusinessAdapter.getCount() <= 0 && shopAdapter.getCount() <= 0) {

								setShopVisible(false);
								shopPersonDivider.setVisibility(View.GONE);
								shopMoreLayout.setVisibility(View.GONE);
								shopPageNo = 1;

							}
							if (topBusinessAdapter.getCount() <= 0 || shopAdapter.getCount() <= 0) {

								shopPersonDivider.setVisibility(View.GONE);

							}
							if (topBusinessAdapter.getCount() > 0 && shopAdapter.getCount() > 0) {

								shopPersonDivider.setVisibility(View.VISIBLE);
								shopMoreLayout.setVisibility(View.VISIBLE);
							}

							// Any merchant rows move shopPageNo past page 1, so the first
							// load-more asks for page 2.
							if (topBusinessAdapter.getCount() <= 0 && shopAdapter.getCount() <= 0) {

							} else {
								shopPageNo++;
								shopMoreLayout.setVisibility(View.VISIBLE);
							}

							pageList = new PageList();
							// Member rows move personPageNo forward in the same way. With no
							// member rows, the member list and its more row are hidden.
							if (users != null && users.length() > 0) {

								for (int i = 0; i < users.length(); i++) {
									JSONObject jsonObj = users.getJSONObject(i);
									ShoutSearch search = new ShoutSearch(jsonObj);
									search.isHot = false;
									search.rank = 0;
									pageList.add(search);
								}

								setPersonVisible(true);
								personAdapter.clearItems();
								personAdapter.addItems(pageList, false);
								personPageNo++;
								personMoreLayout.setVisibility(View.VISIBLE);

							} else {

								setPersonVisible(false);
								personPageNo = 1;
								personMoreLayout.setVisibility(View.GONE);

							}

							// When all three lists are empty, both sections, titles, dividers and
							// more rows are hidden and only the empty-result layout shows.
							if (topBusinessAdapter.getCount() <= 0 && shopAdapter.getCount() <= 0
									&& personAdapter.getCount() <= 0) {

								setShopVisible(false);
								setPersonVisible(false);
								shopEmptyView.setVisibility(View.GONE);
								personEmptyView.setVisibility(View.GONE);
								findViewById(R.id.drabeno_shout_shop_divider).setVisibility(View.GONE);
								shopPersonDivider.setVisibility(View.GONE);
								shopMoreLayout.setVisibility(View.GONE);
								personMoreLayout.setVisibility(View.GONE);
								shopTitleView.setVisibility(View.GONE);
								personTitleView.setVisibility(View.GONE);

								emptyResultLayout.setVisibility(View.VISIBLE);

							} else {

								shopTitleView.setVisibility(View.VISIBLE);
								personTitleView.setVisibility(View.VISIBLE);

								emptyResultLayout.setVisibility(View.GONE);

							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						topBusinessAdapter.notifyDataSetChanged();
						shopAdapter.notifyDataSetChanged();
						personAdapter.notifyDataSetChanged();

						DrabenoAlertDialog.closeDialog();

					}

					@Override
					public void OnAsynRequestFail(String statusCode, String statusString) {

						// On failure both lists show their empty text, and searchId and notIn are
						// cleared, so a later send carries search_id 0.
						DrabenoAlertDialog.closeDialog();
						setShopVisible(false);
						setPersonVisible(false);
						Toast(statusString);
						searchId = 0;
						notIn = "";

					}

				});

			}
		});

	}

	/**
	 * 添加搜索分页记录
	 */
	public void loadProductList() {

		// Searches products with the shared keywords plus the product range, page and sort. A
		// first-page result replaces the list and later pages are appended.
		locateThen(new OnGetAddress() {

			@Override
			public void onAddressReady(String longitude, String latitude, String address) {

				RequestParams params = new RequestParams();
				params.put("keywords", keywords);
				params.put("long", longitude);
				params.put("lat", latitude);
				params.put("rangeid", productRangeId);
				params.put("range", productRangeValue);
				params.put("page", productPageNo);
				params.put("pageSize", pageSize);
				params.put("by", sortBy);

				ShoutManager.getInstance().searchProducts(params, new DrabenoManager_I.OnAsynGetJsonObjectListener() {

					@Override
					public void OnGetJsonObjectDone(JSONObject result) {

						try {

							// 发布范围
							JSONObject shoutRange = null;
							// The response's range overwrites productRangeId and
							// productRangeValue, replacing a range picked in the dialog.
							if (result.has("range"))
								shoutRange = result.getJSONObject("range");

							String rangeName = "";
							if (shoutRange.has("rangename"))
								rangeName = shoutRange.getString("rangename");
							if (rangeName != null && !"".equals(rangeName))
								if (productRangeTextView != null) {
									productRangeTextView.setText(rangeName);
								}

							productRangeId = shoutRange.has("id") ? shoutRange.getLong("id") : 0;
							productRangeValue = shoutRange.has("range") ? shoutRange.getLong("range") : 0;

							JSONArray proArr = null;
							// A datas key that is absent or JSON null is treated as an empty page.
							if (result.has("datas") && !result.isNull("datas")) {
								proArr = result.getJSONArray("datas");
							}

							PageList pageList = new PageList();
							if (proArr != null && proArr.length() > 0) {

								productEmptyView.setVisibility(View.GONE);
								productListView.setVisibility(View.VISIBLE);
								for (int i = 0; i < proArr.length(); i++) {
									JSONObject jsonObj = proArr.getJSONObject(i);
									ShoutSearch search = new ShoutSearch(jsonObj);
									search.isHot = false;
									search.rank = 0;
									pageList.add(search);
								}

								int cnt = pageList.size();
								// On page 1 the old rows are cleared before adding, and the
								// pull-to-refresh state ends.
								if (productPageNo == 1) {
									if (cnt > 0) {
										// 不为空则清空列表
										productAdapter.clearItems();
									}
									// 刷新完毕
									productListView.onRefreshComplete();
								}

								// A full page sets the footer to 1 and a shorter page sets it to
								// 2; for example, 20 rows with pageSize 20 gives 1 and 12 rows
								// gives 2.
								if (cnt >= pageSize) {
									productListView.setFooterStatus(1);
								} else if (cnt < pageSize) {
									productListView.setFooterStatus(2);
								}

								productAdapter.addItems(pageList, false);

							} else if (productPageNo == 1) {
								// An empty first page shows the empty text; an empty later page
								// only sets the footer to 2.
								productEmptyView.setVisibility(View.VISIBLE);
								productListView.setVisibility(View.GONE);
								productListView.onRefreshComplete();
							} else {
								productListView.setFooterStatus(2);
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The dialog is closed in finally, so a parse error cannot leave it
							// open.
							DrabenoAlertDialog.closeDialog();
						}

					}

					@Override
					public void OnAsynRequestFail(String statusCode, String statusString) {
						// The page number is never lowered below 1. The refresh state also ends
						// and the footer returns to status 1.
						if (productPageNo > 1) {
							productPageNo--;
						}
						DrabenoAlertDialog.closeDialog();
						productListView.onRefreshComplete();
						productListView.setFooterStatus(1);
						Toast(statusString);
					}
				});
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Handles only request 258 from the post screen; with RESULT_OK and data, it offers to go
		// to the main screen's nearby tab.
		switch (requestCode) {

		case 258:
			if (resultCode == RESULT_OK && data != null) {

				final YMDialog dialog = new YMDialog(this);
				dialog.setContent("发布成功！\n是否去周边看看？")
						.setRightButton("现在就去", new android.view.View.OnClickListener() {

							@Override
							public void onClick(View view) {
								dialog.close();

								// Starts the main screen with goTab set to nearby and
								// FLAG_ACTIVITY_CLEAR_TOP, broadcasts that nearby content changed,
								// then closes this screen.
								Intent to = new Intent(HyhSearchActivity.this, ZhuyeActivity.class);
								to.putExtra("goTab", "nearby");
								to.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(to);

								HyhSearchActivity.this.sendBroadcast(new Intent("msg_nearyby_content_changed"));
								hideKeyboard(true);
								finish();

							}
						})
						.setLeftButton("稍后再说", new android.view.View.OnClickListener() {

							@Override
							public void onClick(View view) {
								dialog.close();
							}
						});

			}
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before the default back handling closes the screen.
		hideKeyboard(true);

		super.onBackPressed();
	}

}

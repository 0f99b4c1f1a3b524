/*
 * Runs a three-tab search screen whose tabs list government bodies, shops with people, and
 * products near the user, and sends a voice shout to the shops that are picked. A ViewPager and a
 * RadioGroup are kept in step, and each page's widgets and adapters are built on first visit by
 * its init method. Every search first goes through requestLocation, which hands stored coordinates
 * to a callback that builds the request for ShoutManager and fills the page's adapter from the
 * JSON reply. reloadShopData must run before sending or paging the shop tab, because it stores the
 * range, search id and notin values that submitShouts, loadMoreShops and loadMorePersons send
 * back. Sent shouts are saved locally as ShoutContent rows, and a broadcast is sent after each
 * save.
 */
package com.caltevel.www.gov.ap;

import android.app.Activity;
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
import com.drabeno.contract.DrabenoManager_I.OnAsynGetJsonObjectListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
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
import com.caltevel.www.adapter.HyhGovermentAdapter;
import com.caltevel.www.adapter.HyhProductAdapter;
import com.caltevel.www.adapter.HyhShopAdapter;
import com.caltevel.www.adapter.HyhTopShoutBusinessAdapter;
import com.caltevel.www.adapter.MyPagerAdapter;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.PubRange;
import com.caltevel.www.entity.Releasescope;
import com.caltevel.www.entity.Shout;
import com.caltevel.www.entity.ShoutContent;
import com.caltevel.www.entity.ShoutGov;
import com.caltevel.www.entity.ShoutSearch;
import com.caltevel.www.user.post.PostMsg;
import com.caltevel.www.widget.ActivityCommon;
import com.caltevel.www.widget.ActivityCommon.OnReturnData;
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
 * The activity is its own click listener only for the back button, which onClick handles; every
 * other view gets an anonymous listener.
 */
public class HyhGovSearchActivity extends DrabenoActivity implements
		OnClickListener {

	/**
	 * Callback that every request builder passes to requestLocation; it receives the longitude,
	 * latitude and city text read from the shared preferences.
	 */
	interface OnGetAddress {
		public void onLocationReady(String longitude, String latitude,
				String address);
	}

	/**
	 * Told when a shout request succeeds, and given the same batchIds list that the caller passed
	 * to submitShouts; each caller clears that list after using it.
	 */
	interface OnSubmitHyhCallBack {
		public void onSubmitted(ArrayList<Long> batchIds);
	}

	// base widget
	HyhGovSearchActivity self = HyhGovSearchActivity.this;
	private Button topRightButton;
	private Button backButton;

	// tab page
	ViewPager pager;
	/**
	 * Tab index 0, 1 and 2 matches pager page 0, 1 and 2, so the listeners in initViews can map
	 * one to the other by position.
	 */
	RadioGroup tabGroup;
	RadioButton[] tabButtons;

	// tab pages view
	private ArrayList<View> pages;
	private LayoutInflater inflater;
	private MyPagerAdapter pagerAdapter;
	/**
	 * Each page is inflated once in initViews. Widgets are looked up inside the page's own view
	 * because the shop and product layouts reuse the same view ids, such as
	 * hyh_search_shop_name_input and hyh_search_shop_list.
	 */
	private ViewGroup govPageView = null;
	private ViewGroup shopPageView = null;
	private ViewGroup productPageView = null;

	// gov view
	private TextView locationView;
	MyListView govList;
	/**
	 * 1-based page of the government list. Refresh and the search button reset it to 1, load-more
	 * adds one, and a failed request for a later page takes one back off.
	 */
	int govPageNo = 1;
	/**
	 * The four region codes come from the launching intent, with 0 when an extra is absent, and
	 * are sent unchanged with every government request.
	 */
	long provinceCode = 0;
	long cityCode = 0;
	long districtCode = 0;
	long streetCode = 0;
	TextView emptyView;
	EditText searchInput;

	// gov obj & vip
	HyhTopShoutBusinessAdapter vipAdapter = null;
	/**
	 * Each adapter stays null until its page is built. The init methods return early when their
	 * adapter exists, and onDestroy sets the adapters back to null, so these fields also mark
	 * which pages are live.
	 */
	HyhGovermentAdapter govAdapter = null;
	HyhShopAdapter shopAdapter = null;
	HyhShopAdapter personAdapter = null;
	HyhProductAdapter productAdapter = null;

	// attr
	private String voiceFile = "";
	/**
	 * voiceFile and speechTime are read from the intent in onCreate and sent with every shout as
	 * the speech file and speechtime.
	 */
	private long speechTime = 0;
	/**
	 * Set by showRangeOptions: 1 when shopRange is negative and 0 otherwise; sent as pubway.
	 */
	int pubWay = 0;
	/**
	 * Shared by all three tabs: each page's input starts with this text, and a search on any tab
	 * overwrites it for the others.
	 */
	String keyword = "";

	// shop view
	TextView shopRangeText = null;
	TextView productRangeText = null;
	/**
	 * Ids of result rows already sent in the current shop search. Clicks and the batch send skip
	 * these ids, and reloadShopData empties the set.
	 */
	HashSet<Long> sentIds = new HashSet<Long>();
	/**
	 * Starts false and becomes true only once the location service reports back; from then on
	 * requestLocation skips the service request.
	 */
	boolean locationReady = false;
	/**
	 * One list reused by every submit: it is cleared and refilled with the target uids just before
	 * each submitShouts call.
	 */
	ArrayList<Long> selectedUids = new ArrayList<Long>();
	/**
	 * Current selection of the range dialog, keyed by range id with the name as value; one map
	 * serves both the shop and the product range picks.
	 */
	HashMap<String, String> rangeSelection = new HashMap<String, String>();
	LinearLayout shopMoreLayout;
	LinearLayout personMoreLayout;
	LinearLayout emptyLayout;
	TextView shopTitle;
	TextView personTitle;
	TextView productEmptyView;

	private TextView shopEmptyView;
	private TextView personEmptyView;
	
	private ListViewNoScroll personList;
	private ListViewNoScroll shopList;

	MyListView productList;
	View divider;
	/**
	 * shopRange and shopRangeId come from the range in the searchAll reply, or from the range
	 * dialog. Shop searches, paging and shout submits all send them.
	 */
	protected long shopRange = 0;
	long shopRangeId = 0;
	/**
	 * Taken from the searchAll reply and sent with each shout as search_id; set back to 0 when
	 * that search fails.
	 */
	protected long searchId = 0;
	/**
	 * Taken from the searchAll reply and sent back as notin by both load-more calls; emptied when
	 * the search fails.
	 */
	String notIn = "";

	/**
	 * Set from the range dialog with option type 2, and replaced by the range in every product
	 * reply.
	 */
	protected long productRange = 0;
	long productRangeId = 0;
	private ListViewNoScroll vipList;

	// attr
	String typeId = "";
	/**
	 * activeTimeId, typeId and maxReplyCount are filled from the range object in the searchAll
	 * reply. submitShouts sends activeTimeId as activetime, and typeId also selects which scopes
	 * loadOptions fetches.
	 */
	protected long activeTime = 0;
	protected long activeTimeId = 0;
	protected long maxReplyCount = 0;
	private String firstReserved = "0";
	private String secondReserved = "0";
	private String thirdReserved = "0";
	private String fourthReserved = "0";
	Button sendButton;

	/**
	 * The callback is always called at once with the values stored in the shared preferences,
	 * whether or not a location request is started. The service callback only sets locationReady;
	 * it does not pass its coordinates on.
	 */
	private void requestLocation(final OnGetAddress callback) {
		String longitude = DrabenoApplication.systemSp.getString("long", "");
		String latitude = DrabenoApplication.systemSp.getString("lat", "");
		final String city = DrabenoApplication.systemSp.getString("city", "");
		// Before the first report arrives, every call starts another location request.
		if (!locationReady) {
			// 百度地图
			DrabenoService
					.getInstance()
					.requestLocation(new CallBDLocation() {
						@Override
						public void onLocationReceived(String longitude, String latitude,
								String address) {
							// The received coordinates are not used here; later calls still read
							// the stored preference values.
							locationReady = true;
						}
					});
			callback.onLocationReady(longitude, latitude, city);
		} else {
			callback.onLocationReady(longitude, latitude, city);
		}
	}

	/**
	 * Builds the shout request in the shoutParams field, waits for location, then sends it. On
	 * success it saves a ShoutContent row, sends a broadcast and calls back with batchIds. If the
	 * network check fails or there are no uids, it returns early after clearing batchIds, and back
	 * is not called. A failed request shows the message and closes the dialog, without calling
	 * back.
	 */
	final void submitShouts(final OnSubmitHyhCallBack back,
			final boolean isBatch, ArrayList<Long> uids,
			final ArrayList<Long> batchIds) {
		// netWorkDialog() returning false ends the submit here.
		if (!netWorkDialog()) {
			if (batchIds != null && batchIds.size() > 0) {
				batchIds.clear();
			}
			return;
		}
		// An empty uid list happens when every target is already in sentIds, since the batch send
		// filters them out before calling.
		if (uids == null || uids.size() <= 0) {
			Toast.makeText(
					this,
					getText(R.string.alert_shout_no_hyh_client),
					Toast.LENGTH_SHORT).show();
			if (batchIds != null && batchIds.size() > 0) {
				batchIds.clear();
			}
			return;
		}
		// A new RequestParams per submit, stored in a field so the location callback below can add
		// coordinates and search_id to it.
		shoutParams = new RequestParams();
		shoutParams.put("range", shopRangeId);
		shoutParams.put("typeid", typeId);
		shoutParams.put("pubway", pubWay);
		shoutParams.put("maxReplycount", maxReplyCount);
		shoutParams.put("activetime", activeTimeId);
		shoutParams.put("caption", keyword);
		// RequestParams.put with a File throws FileNotFoundException when the file does not exist,
		// and a null voiceFile makes new File throw a NullPointerException. Both are caught, and
		// the shout is sent without speech.
		try {
			File speechFile = new File(voiceFile);
			shoutParams.put("speech", speechFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		shoutParams.put("speechtime", speechTime);
		// shout_uid is sent only for single-item sends; batch sends leave it out.
		if (!isBatch) {
			shoutParams.put("shout_uid", user.id);
		}
		// Joins the uids with commas and trims the trailing one, e.g. [5, 9] gives "5,9," and then
		// "5,9". An empty list cannot reach here because of the check above.
		StringBuffer uidStr = new StringBuffer();
		for (Long uid : uids) {
			uidStr.append(uid).append(",");
		}
		if (uidStr.length() > 0
				&& uidStr.lastIndexOf(",") == uidStr.length() - 1) {
			uidStr.deleteCharAt(uidStr.length() - 1);
		}
		shoutParams.put("uids", uidStr.toString());
		// The loading dialog opened here is closed in both the fail and the done callbacks of
		// sendShout.
		DrabenoAlertDialog.loadDialog(self);
		// 提交吼一吼
		requestLocation(new OnGetAddress() {
			@Override
			public void onLocationReady(String longitude, String latitude,
					String address) {
				// Coordinates are added as strings; a missing preference gives the empty string.
				shoutParams.put("long", "" + longitude);
				shoutParams.put("lat", "" + latitude);
				shoutParams.put("search_id", searchId);

				// The reply is cast to Shout, so the listener relies on sendShout delivering a
				// Shout entity.
				ShoutManager.getInstance().sendShout(shoutParams,
						new OnAsynGetOneListener() {
							@Override
							public void OnAsynRequestFail(String errCode,
									String msg) {
								Toast(msg);
								DrabenoAlertDialog.closeDialog();
							}

							@Override
							public void OnGetOneDone(DrabenoEntity_I entity) {
								// The dialog is closed before the local save, so the save and the
								// broadcast run after it is gone.
								DrabenoAlertDialog.closeDialog();
								Shout shout = (Shout) entity;

								// 创建并初始化一条数据
								ShoutContent shoutContent = new ShoutContent();
								// from_uid falls back to the current user and hyhid falls back to
								// the shout's own id when the reply value is not positive. The row
								// id is then set to that hyhid, e.g. hyhid 0 and id 41 gives id
								// 41.
								shoutContent.from_uid = shout.from_uid > 0 ? shout.from_uid
										: user.id;
								shoutContent.msg_type = 102;
								shoutContent.hyhid = shout.hyhid > 0 ? shout.hyhid
										: shout.id;
								shoutContent.myuid = user.id;
								shoutContent.id = shoutContent.hyhid;
								// ctime and activetime are multiplied by 1000 while speechtime is
								// divided by 1000, e.g. ctime 1500 becomes 1500000 and speechtime
								// 4000 becomes 4.
								shoutContent.ctime = shout.ctime * 1000;
								shoutContent.updateTime = shoutContent.ctime;
								shoutContent.activetime = shout.activetime * 1000;
								shoutContent.from_user_head = user.head;
								shoutContent.from_user_name = TextUtils
										.isEmpty(user.nickname) ? user.username
										: user.nickname;
								shoutContent.speechUrl = shout.speech;
								shoutContent.speechLength = shout.speechtime / 1000;
								shoutContent.unreadSpeech = false;
								shoutContent.caption = shout.caption;
								shoutContent.is_read = 1;
								shoutContent.litpic = shout.litpic;
								shoutContent.maxReplycount = shout.maxReplycount;
								shoutContent.reply_users = shout.reply_users != null ? shout.reply_users
										.toString() : "[]";
								shoutContent.isunfold = false;

								{
									// The helper is closed in finally even when save throws. Save
									// errors are only printed, so the broadcast and the callback
									// below still run.
									DrabenoDBHelper<ShoutContent> DBHelper = null;
									try {
										DBHelper = new DrabenoDBHelper<ShoutContent>(
												ShoutContent.class);
										DBHelper.save(shoutContent);
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										if (DBHelper != null) {
											try {
												DBHelper.close();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
								// Sent after each successful shout, whether or not the local save
								// worked.
								sendBroadcast(new Intent(
										"roster.send.update.hyh.message"));
								// Callers react to the same batchIds list they built, e.g. to mark
								// those rows as sent.
								back.onSubmitted(batchIds);
							}
						});
			}
		});
	}

	/**
	 * Uses backButton's window token, so it relies on initViews having run. Any exception from the
	 * lookup or the hide is caught and printed. The hideInput argument does not change the
	 * behaviour.
	 */
	final void hideKeyboard(boolean hideInput) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) self
					.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(backButton.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called once from onCreate after the content view is set. It wires the top bar, builds all
	 * three pages into the pager, links the tabs and the pager, and loads only the government page
	 * right away.
	 */
	private void initViews() {
		inflater = this.getLayoutInflater();
		topRightButton = (Button) self.findViewById(R.id.topbar_button_right);
		topRightButton.setVisibility(View.GONE);
		backButton = (Button) self.findViewById(R.id.topbar_button_left);
		backButton.setBackgroundResource(R.drawable.back_selector);
		backButton.setOnClickListener(this);

		((TextView) findViewById(R.id.topBarTitle)).setText("喊一喊");
		pager = (ViewPager) findViewById(R.id.hyh_search_page);

		tabGroup = (RadioGroup) findViewById(R.id.hyh_search_tab_container);
		tabButtons = new RadioButton[3];
		tabButtons[0] = (RadioButton) self
				.findViewById(R.id.hyh_search_tab_gov);
		// Checked before the tab listener is attached, so no change callback fires for the first
		// tab.
		tabButtons[0].setChecked(true);
		tabButtons[1] = (RadioButton) self
				.findViewById(R.id.hyh_search_tab_shop);
		tabButtons[2] = (RadioButton) self
				.findViewById(R.id.hyh_search_tab_product);

		// The pages are inflated with a null parent; MyPagerAdapter gets them in gov, shop,
		// product order, which fixes the page indexes below.
		govPageView = (ViewGroup) inflater.inflate(
				R.layout.hyh_search_gov_page, null);
		shopPageView = (ViewGroup) inflater.inflate(
				R.layout.hyh_search_shop_page, null);
		productPageView = (ViewGroup) inflater.inflate(
				R.layout.hyh_search_product_page, null);

		pages = new ArrayList<View>();
		pages.add(govPageView);
		pages.add(shopPageView);
		pages.add(productPageView);

		pagerAdapter = new MyPagerAdapter(pages);
		pager.setAdapter(pagerAdapter);

		// Swiping to a page checks its tab and builds the page the first time; the init methods
		// return early after that, so repeat visits do not reload.
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int page) {
				// Page 0 is shown first, and no selection callback fires for the first page, which
				// is why initGovPage is also called directly at the end.
				if (page == 0) {
					tabButtons[0].setChecked(true);
					initGovPage();
				} else if (page == 1) {
					tabButtons[1].setChecked(true);
					// initVipPage must run before initShopPage. initShopPage ends with
					// reloadShopData, whose reply is dropped while vipAdapter is null, and it uses
					// divider, which initVipPage looks up.
					initVipPage();
					initShopPage();
				} else if (page == 2) {
					tabButtons[2].setChecked(true);
					initProductPage();
				}
			}
		});

		// Tapping a tab moves the pager, which in turn fires onPageSelected, so page building
		// stays in one place.
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.hyh_search_tab_gov:
					pager.setCurrentItem(0);
					break;
				case R.id.hyh_search_tab_shop:
					pager.setCurrentItem(1);
					break;
				case R.id.hyh_search_tab_product:
					pager.setCurrentItem(2);
					break;
				default:
					break;
				}
			}
		});

		// Builds and loads the first page, since no page-selected callback arrives for it.
		initGovPage();
	}

	/**
	 * Fetches the next page of shops for the current search and appends it to shopAdapter, then
	 * sets the divider and the load-more row from the adapter counts. It sends the shopPageNo,
	 * rangeid, range and notin values left by reloadShopData.
	 */
	final void loadMoreShops() {
		DrabenoAlertDialog.loadDialog(self);

		requestLocation(new OnGetAddress() {
			@Override
			public void onLocationReady(String longitude, String latitude,
					String address) {
				RequestParams params = new RequestParams();
				params.put("keywords", keyword);
				params.put("long", longitude);
				params.put("lat", latitude);
				params.put("rangeid", shopRangeId);
				params.put("range", shopRange);
				params.put("address", address);
				params.put("page", shopPageNo);
				params.put("notin", notIn);
				ShoutManager.getInstance().searchMoreShops(params,
						new OnAsynGetJsonObjectListener() {
							@Override
							public void OnAsynRequestFail(String errCode,
									String msg) {
								DrabenoAlertDialog.closeDialog();
								Toast(msg);
							}

							@Override
							public void OnGetJsonObjectDone(JSONObject jsonDatas) {
								// The activity may be destroyed while the request runs; onDestroy
								// nulls the adapters, and this check closes the dialog and drops
								// the reply.
								if (shopAdapter == null || vipAdapter == null) {
									DrabenoAlertDialog.closeDialog();
									return;
								}
								try {
									long countPage = jsonDatas
											.has("countPage") ? jsonDatas
											.getLong("countPage") : 0;
									long thisPage = jsonDatas.has("thisPage") ? jsonDatas
											.getLong("thisPage") : 0;
									// Missing counters read as 0, and 0 >= 0 hides the row. With
									// countPage 3 and thisPage 3 the row is hidden and shopPageNo
									// becomes 4; with thisPage 1 it stays visible and shopPageNo
									// becomes 2.
									if (thisPage >= countPage) {
										shopMoreLayout.setVisibility(View.GONE);
										Toast("已显示全部商家");
									} else {
										shopMoreLayout
												.setVisibility(View.VISIBLE);
									}
									// The next request asks for the page after the one the server
									// reports, not for shopPageNo plus one.
									shopPageNo = thisPage + 1;
									JSONArray jsons = jsonDatas
											.has("datas") ? jsonDatas
											.getJSONArray("datas") : null;
									PageList list = new PageList();
									if (jsons != null && jsons.length() > 0) {
										for (int i = 0; i < jsons.length(); i++) {
											JSONObject curr = jsons
													.getJSONObject(i);
											ShoutSearch search = new ShoutSearch(
													curr);
											search.isHot = false;
											search.rank = 0;
											list.add(search);
										}
										setShopListVisible(true);
										shopAdapter.addItems(list, false);
									}

									// Together the three checks leave the divider visible only
									// when both the hot list and the shop list have rows; the shop
									// list is hidden only when both are empty.
									if (vipAdapter.getCount() <= 0
											&& shopAdapter.getCount() <= 0) { // 都没有数据
										setShopListVisible(false);
										divider.setVisibility(View.GONE);
									}

									if (vipAdapter.getCount() <= 0
											|| shopAdapter.getCount() <= 0) { // 其中一个没有数据
										divider.setVisibility(View.GONE);
									}

									if (vipAdapter.getCount() > 0
											&& shopAdapter.getCount() > 0) { // 都有数据
										divider.setVisibility(View.VISIBLE);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Runs even after a JSONException, so rows added before the
								// failure are still shown.
								vipAdapter.notifyDataSetChanged();
								shopAdapter.notifyDataSetChanged();
								DrabenoAlertDialog.closeDialog();
							}
						});
			}
		});

	}

	/**
	 * Same paging as loadMoreShops, but for persons. An empty page hides the person list only
	 * when no rows were loaded earlier.
	 */
	final void loadMorePersons() {
		DrabenoAlertDialog.loadDialog(self);

		requestLocation(new OnGetAddress() {
			@Override
			public void onLocationReady(String longitude, String latitude,
					String address) {
				RequestParams params = new RequestParams();
				params.put("keywords", keyword);
				params.put("long", longitude);
				params.put("lat", latitude);
				params.put("rangeid", shopRangeId);
				params.put("range", shopRange);
				params.put("address", address);
				params.put("page", personPageNo);
				params.put("notin", notIn);
				ShoutManager.getInstance().searchMorePersons(params,
						new OnAsynGetJsonObjectListener() {
							@Override
							public void OnAsynRequestFail(String errCode,
									String msg) {
								DrabenoAlertDialog.closeDialog();
								Toast(msg);
							}

							@Override
							public void OnGetJsonObjectDone(JSONObject jsonDatas) {
								if (personAdapter == null) {
									DrabenoAlertDialog.closeDialog();
									return;
								}
								try {
									long countPage = jsonDatas
											.has("countPage") ? jsonDatas
											.getLong("countPage") : 0;
									long thisPage = jsonDatas.has("thisPage") ? jsonDatas
											.getLong("thisPage") : 0;
									if (thisPage >= countPage) {
										personMoreLayout
												.setVisibility(View.GONE);
										Toast("已显示全部个人");
									} else {
										personMoreLayout
												.setVisibility(View.VISIBLE);
									}
									personPageNo = thisPage + 1;
									JSONArray jsons = jsonDatas
											.has("datas") ? jsonDatas
											.getJSONArray("datas") : null;
									PageList list = new PageList();
									if (jsons != null && jsons.length() > 0) {
										for (int i = 0; i < jsons.length(); i++) {
											JSONObject curr = jsons
													.getJSONObject(i);
											ShoutSearch search = new ShoutSearch(
													curr);
											search.isHot = false;
											search.rank = 0;
											list.add(search);
										}
										setPersonListVisible(true);
										personAdapter.addItems(list, false);
									} else if (personAdapter.getCount() <= 0) {
										setPersonListVisible(false);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								personAdapter.notifyDataSetChanged();
								DrabenoAlertDialog.closeDialog();
							}
						});
			}
		});

	}

	/**
	 * 获取政府机构列表
	 */
	final void loadGovList() {
		// The adapter gets the keyword before the request, so it holds the new keyword while older
		// rows are still on screen.
		govAdapter.setKeywords(keyword);
		requestLocation(new OnGetAddress() {
			@Override
			public void onLocationReady(String longitude, String latitude,
					String address) {
				RequestParams params = new RequestParams();
				params.put("keywords", keyword);
				// govPageNo is read when the location callback runs, after refresh, search or
				// load-more has updated it.
				params.put("page", govPageNo);
				params.put("pageSize", pageSize);
				params.put("province_code", provinceCode);
				params.put("city_code", cityCode);
				params.put("district_code", districtCode);
				params.put("street_code", streetCode);

				ShoutManager.getInstance().searchGovernments(params,
						new OnAsynGetJsonObjectListener() {
							@Override
							public void OnAsynRequestFail(String errCode,
									String msg) {
								DrabenoAlertDialog.closeDialog();
								if (HyhGovSearchActivity.this == null
										|| HyhGovSearchActivity.this
												.isFinishing()) {
									return;
								}
								// On failure the footer is reset to state 1 so the user can try
								// "load more" again. A failed later page steps govPageNo back so
								// the same page is asked for again.
								if (govPageNo > 1) {
									govPageNo--;
								}
								govList.onRefreshComplete();
								govList.setFooterStatus(1);
								Toast(msg);
							}

							@Override
							public void OnGetJsonObjectDone(JSONObject jsonObject) {
								try {
									JSONArray govAllDatas = null;
									// A missing or JSON-null datas value gives no rows and falls
									// through to the empty-page branches below.
									if (jsonObject.has("datas")
											&& !jsonObject.isNull("datas")) {
										govAllDatas = jsonObject
												.getJSONArray("datas");
									}
									if (HyhGovSearchActivity.this != null
											&& !HyhGovSearchActivity.this
													.isFinishing()) {
										if (govAllDatas != null
												&& govAllDatas.length() > 0) {
											emptyView.setVisibility(View.GONE);
											govList.setVisibility(View.VISIBLE);
											ShoutGov shoutGov;
											JSONObject curr;
											PageList datas = new PageList();
											for (int i = 0; i < govAllDatas
													.length(); i++) {
												curr = govAllDatas.getJSONObject(i);
												shoutGov = new ShoutGov(curr);
												datas.add(shoutGov);
											}
											int newSize = datas.size();
											// Old rows are cleared only for page 1, so refresh and
											// new searches replace the list while later pages
											// append to it.
											if (govPageNo == 1) {
												if (newSize > 0) {
													govAdapter.clearItems();
												}
												govList.onRefreshComplete();
											}
											// With pageSize 20, a reply of 20 rows sets footer
											// status 1 and a reply of 7 sets status 2. Load-more
											// sets status 0 before the request.
											if (newSize >= pageSize) {
												govList.setFooterStatus(1);
											} else if (newSize < pageSize) {
												govList.setFooterStatus(2);
											}
											govAdapter.addItems(datas, false);
										} else if (govPageNo > 1) {
											// An empty later page keeps the rows already shown and
											// only changes the footer; an empty first page shows
											// the empty view instead.
											govList.setFooterStatus(2);
										} else {
											emptyView.setVisibility(View.VISIBLE);
											govList.setVisibility(View.GONE);
											govList.onRefreshComplete();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast("数据出错!");
								}
								DrabenoAlertDialog.closeDialog();
							}
						});
			}
		});

	}

	/**
	 * Builds the government tab once, wires refresh, load-more and search, then loads page 1.
	 * Later calls return at once because govAdapter is already set.
	 */
	public void initGovPage() {
		if (govAdapter != null) {
			return;
		}
		// Region codes are read only here, so the request region is fixed for the life of the
		// activity.
		provinceCode = getIntent().getLongExtra("province_code", 0);
		cityCode = getIntent().getLongExtra("city_code", 0);
		districtCode = getIntent().getLongExtra("district_code", 0);
		streetCode = getIntent().getLongExtra("street_code", 0);

		// 搜索
		searchInput = (EditText) govPageView
				.findViewById(R.id.hyh_search_input);
		searchInput.setText(keyword);

		// 位置
		locationView = (TextView) govPageView.findViewById(R.id.location);
		// Shows the location extra when it is non-empty, else a fixed placeholder.
		locationView
				.setText(TextUtils.isEmpty(getIntent().getStringExtra(
						"location")) ? "未知" : getIntent().getStringExtra(
						"location"));

		emptyView = (TextView) govPageView.findViewById(R.id.idNoData);
		emptyView.setVisibility(View.GONE);

		govList = (MyListView) govPageView.findViewById(R.id.govList);
		govList.setVisibility(View.VISIBLE);

		govAdapter = new HyhGovermentAdapter(HyhGovSearchActivity.this);
		govList.setAdapter(govAdapter);
		// Footer status starts at 2; later replies set it from the page size.
		govList.setFooterStatus(2);
		govList.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh and search open the loading dialog themselves because loadGovList does
				// not; load-more shows no dialog but the reply still calls closeDialog.
				govPageNo = 1;
				DrabenoAlertDialog.loadDialog(self);
				loadGovList();
			}
		});
		govList.setOnMoreListener(new MyListView.OnMoreListener() {

			@Override
			public void onLoadMore() {
				govPageNo++;
				govList.setFooterStatus(0);
				loadGovList();
			}

			@Override
			public void onListScroll(int firstVisibleItem,
					int visibleItemCount, int totalItemCount, int extra) {
			}
		});
		govPageView.findViewById(R.id.hyh_search_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The trimmed text replaces the shared keyword, so the shop and product
						// tabs also start from it if they are built later.
						keyword = searchInput.getText().toString().trim();
						govPageNo = 1;
						DrabenoAlertDialog.loadDialog(HyhGovSearchActivity.this);
						loadGovList();
					}
				});

		// The first load happens when the page is built, with the keyword and region from the
		// intent.
		DrabenoAlertDialog.loadDialog(this);
		loadGovList();

	}

	/**
	 * 加载可选的分类，范围
	 * 
	 * @param optionType
	 */
	public void loadOptions(final int optionType) {
		// The scopes depend on typeId, which reloadShopData fills, so before the first shop reply
		// typeId is the empty string.
		DrabenoAlertDialog.loadDialog(this);
		// optionType is passed through to showRangeOptions: 1 applies the pick to the shop range,
		// 2 to the product range.
		ShoutManager.getInstance().getReleaseScopes(typeId,
				new OnAsynGetListListener() {

					@Override
					public void OnAsynRequestFail(String errCode, String msg) {
						DrabenoAlertDialog.closeDialog();
						Toast(msg);
					}

					@Override
					public void OnGetListDone(ArrayList<DrabenoEntity_I> entities) {
						DrabenoAlertDialog.closeDialog();
						if (HyhGovSearchActivity.this == null
								|| HyhGovSearchActivity.this.isFinishing()) {
							return;
						}
						if (entities != null && entities.size() > 0) {
							showRangeOptions(entities, optionType);
						} else {
							Toast("没有数据");
						}
					}

				});
	}

	/**
	 * Builds a YMDialog2 whose message names the single target, with a confirm handler that
	 * dismisses it, and then adds the id to sentIds. Any exception thrown here is ignored, and
	 * when it is thrown before sentIds.add the id is not recorded.
	 */
	void showAlreadySent(long id, String name) {
		try {
			final YMDialog2 dialog = new YMDialog2(this);
			dialog.setMessage(
					String.format(getString(R.string.alert_shout_already_sent),
							FieldVal.value(name)));
			dialog.setOnConfirmListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			sentIds.add(id);
		} catch (Exception e) {
		}
	}

	/**
	 * Adds every sent id to sentIds and builds the batch version of the sent message; a null or
	 * empty list adds nothing but still builds the dialog.
	 */
	void showBatchSent(ArrayList<Long> sentIdArr) {
		try {
			if (sentIdArr != null && sentIdArr.size() > 0) {
				for (Long sentId : sentIdArr) {
					sentIds.add(sentId);
				}
			}
		} catch (Exception e) {
		}
		final YMDialog2 dialog = new YMDialog2(this);
		dialog.setMessage(
				String.format(getString(R.string.alert_shout_already_sent),
						"周围"));
		dialog.setOnConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Opens the multi-select range dialog over the fetched scopes and applies the pick to the shop
	 * or product range, as chosen by optionType, and to the matching range label.
	 */
	public void showRangeOptions(final ArrayList<DrabenoEntity_I> list,
			final int optionType) {
		// The dialog gets the current rangeSelection map and hands back a new map, which replaces
		// it.
		@SuppressWarnings("unchecked")
		OptionDialog dialog = new OptionDialog(self,
				R.style.OptionDialogTheme, list, "发布范围选择",
				rangeSelection, true, OptionDialog.ItemType.Releasescope);
		dialog.setCallback(new OptionDialog.DialogSelectDataCallBack() {
			@Override
			public void onDataSelected(HashMap<String, String> selections) {
				rangeSelection = selections;
				// Only the first key of the selection map is used as the range id; with several
				// picks, which one comes first follows the HashMap's iteration order.
				String[] ids = selections.keySet()
						.toArray(new String[] {});
				if (ids.length >= 1) {
					if (optionType == 1) {
						// Keys are parsed with Integer.parseInt, so each key must be a decimal id
						// within int range or this throws NumberFormatException.
						shopRangeId = Integer.parseInt(ids[0]);
					} else if (optionType == 2) {
						productRangeId = Integer.parseInt(ids[0]);
					}
					Releasescope item;
					// Copies the range value of the Releasescope whose id matches the chosen id;
					// with no match the previous range value stays.
					for (int i = 0; i < list.size(); i++) {
						item = (Releasescope) list.get(i);
						if (optionType == 1) {
							if (item.id == shopRangeId) {
								shopRange = item.range;
							}
						} else if (optionType == 2) {
							if (item.id == productRangeId) {
								productRange = item.range;
							}
						}
					}
				}

				// An empty selection resets the label to the prompt text, but the range id and
				// range value stay as they were.
				if (selections.size() == 0) {
					if (optionType == 1 && shopRangeText != null) {
						shopRangeText.setText("请选择");
					}
					if (optionType == 2 && productRangeText != null) {
						productRangeText.setText("请选择");
					}
				} else {
					String[] names = selections.values()
							.toArray(new String[] {});
					if (optionType == 1 && shopRangeText != null) {
						shopRangeText.setText(StringUtil.join(names, ","));
					}
					if (optionType == 2 && productRangeText != null) {
						productRangeText.setText(StringUtil.join(names, ","));
					}
				}

				// Uses shopRange even for a product pick, e.g. shopRange -1 gives pubWay 1, and 0
				// or more gives 0.
				pubWay = shopRange < 0 ? 1 : 0;
			}
		});
	}

	// shop page
	public void setShopListVisible(boolean visible) {
		// The button row is found through the activity window rather than shopPageView, and it
		// follows the shop list's visibility.
		if (visible) {
			shopEmptyView.setVisibility(View.GONE);
			shopList.setVisibility(View.VISIBLE);
			findViewById(R.id.hyh_search_shop_btns).setVisibility(View.VISIBLE);
		} else {
			shopEmptyView.setVisibility(View.VISIBLE);
			shopList.setVisibility(View.GONE);
			findViewById(R.id.hyh_search_shop_btns).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the shop tab once: result lists, the publish button, single and batch send, person
	 * clicks, the range picker and search. It ends with reloadShopData, which fills the lists.
	 * initVipPage must already have run.
	 */
	public void initShopPage() {
		if (shopAdapter != null) {
			return;
		}
		// Starts from the shared keyword, so a search made on another tab carries over.
		final EditText keywordInput = (EditText) shopPageView
				.findViewById(R.id.hyh_search_shop_name_input);
		keywordInput.setText(keyword);

		shopRangeText = (TextView) shopPageView
				.findViewById(R.id.hyh_search_shop_range);
		shopEmptyView = (TextView) shopPageView
				.findViewById(R.id.hyh_search_shop_no_result);
		personEmptyView = (TextView) shopPageView
				.findViewById(R.id.hyh_search_person_no_result);
		personList = (ListViewNoScroll) shopPageView
				.findViewById(R.id.hyh_search_person_list);
		shopList = (ListViewNoScroll) shopPageView
				.findViewById(R.id.hyh_search_shop_list);
		sendButton = (Button) shopPageView.findViewById(R.id.item_hyh_btn_send);
		shopMoreLayout = (LinearLayout) shopPageView
				.findViewById(R.id.load_more_shop_wrapper);
		// Each load-more row requests the next page of its own list; both rely on the page number
		// and notin left by reloadShopData.
		shopMoreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreShops();
			}
		});
		personMoreLayout = (LinearLayout) shopPageView
				.findViewById(R.id.load_more_person_wrapper);
		personMoreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMorePersons();
			}
		});
		shopTitle = (TextView) shopPageView
				.findViewById(R.id.hyh_search_shop_title);
		personTitle = (TextView) shopPageView
				.findViewById(R.id.hyh_search_person_title);

		emptyLayout = (LinearLayout) shopPageView
				.findViewById(R.id.hyh_search_shop_empty);
		View pubBtn = shopPageView.findViewById(R.id.m_pub);
		pubBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DrabenoAlertDialog.loadDialog(self);
				// Fetches the publish ranges and opens PostMsg with the last range in the list;
				// onActivityResult handles its result through request code 258.
				NearManager.getInstance().getPubRangeList(
						new OnAsynGetListListener() {
							@Override
							public void OnAsynRequestFail(String errCode,
									String msg) {
								DrabenoAlertDialog.closeDialog();
								new ToastMakeText(HyhGovSearchActivity.this)
										.showToast(msg);
							}

							@Override
							public void OnGetListDone(ArrayList<DrabenoEntity_I> entities) {
								DrabenoAlertDialog.closeDialog();
								if (entities != null && entities.size() > 0) {
									if (HyhGovSearchActivity.this == null
											|| HyhGovSearchActivity.this
													.isFinishing()) {
										return;
									}
									// The last entity is cast to PubRange, so the list is expected
									// to hold PubRange items.
									PubRange pubRange = (PubRange) entities
											.get(entities.size() - 1);
									if (pubRange != null) {
										// Sets the shared application field to 9 before opening
										// the post screen.
										DrabenoApplication.selectPhontCount = 9;
										Intent intent = new Intent(
												HyhGovSearchActivity.this,
												PostMsg.class);
										Bundle bundle = new Bundle();
										bundle.putSerializable("pubRange",
												pubRange);
										intent.putExtras(bundle);
										startActivityForResult(intent, 258);
									}
								} else {
									new ToastMakeText(
											HyhGovSearchActivity.this)
											.showToast("系统出错，请稍后再试！");
								}
							}
						});
			}
		});
		// The adapter mode argument is 1 for shops and 2 for people, both handled by the same
		// HyhShopAdapter class.
		shopAdapter = new HyhShopAdapter(this, 1);
		shopList.setAdapter(shopAdapter);

		shopAdapter.setOnClickDataPress(new OnClickDataPress() {
			@Override
			public void onItemClick(DrabenoEntity_I entity, int position) {
				final ShoutSearch search = (ShoutSearch) entity;
				
				// A row already in sentIds is not sent again; reloadShopData empties the set for a
				// new search.
				if (sentIds.contains(search.id)) {
					Toast("已经发送");
					return;
				}
				// A single-row send uses isBatch false, so the current user's id goes with it as
				// shout_uid.
				selectedUids.clear();
				selectedUids.add(search.uid);
				final ArrayList<Long> batchIds = new ArrayList<Long>();
				batchIds.add(search.id);
				submitShouts(new OnSubmitHyhCallBack() {
					@Override
					public void onSubmitted(ArrayList<Long> ids) {
						if (ids == null || ids.size() <= 0) {
							return;
						}
						// batchIds holds just this row's id, so the first id matches and the
						// dialog names the target: company name, else nickname, else username.
						if (search.id == ids.get(0)) { // only one item sended.
							showAlreadySent(
									search.id,
									FieldVal
											.value(search.company_name).equals(
													"") ? (FieldVal.value(
											search.nickname).equals("") ? search.username
											: search.nickname)
											: search.company_name);
						} else {
							showBatchSent(ids);
						}

						// Both the hot list and the shop list are marked, since the same result id
						// can be tied to either adapter.
						for (Long id : ids) {
							vipAdapter.addSentId(id);
							shopAdapter.addSentId(id);
						}
						ids.clear();
					}
				}, false, selectedUids, batchIds);
			}
		});
		
		// Batch send: it takes at most the first 10 rows of the shop list plus every hot row. If
		// fewer than 10 shop rows were taken it sends at once; otherwise it asks for confirmation
		// first. Either way rows already in sentIds are skipped.
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<DrabenoEntity_I> currShopLst = new ArrayList<DrabenoEntity_I>();
				int topShopCount = 0;
				// The cap works by index, e.g. 25 shop rows give rows 0 to 9.
				if (shopAdapter.getItems() != null) {
					ArrayList<DrabenoEntity_I> shopLst = shopAdapter
							.getItems();
					for (int i = 0; i < shopLst.size() && i < 10; i++) {
						currShopLst.add(shopLst.get(i));
					}
				}
				// Hot rows are added after the shop rows, and topShopCount records how many there
				// are, so the difference below is the number of shop rows taken.
				if (vipAdapter != null) {
					currShopLst.addAll(vipAdapter.getItems());
					topShopCount = vipAdapter.getItems().size();
				}
				if (currShopLst == null || currShopLst.size() <= 0) {
					return;
				}
				final ArrayList<DrabenoEntity_I> shopLst = currShopLst;
				// With 4 shop rows and 2 hot rows, 6 - 2 = 4, which is under 10, so it sends at
				// once. With 25 shop rows and 3 hot rows, 13 - 3 = 10, so the confirmation dialog
				// is shown and confirming sends those same 13 rows.
				if (currShopLst.size() - topShopCount < 10) {
					selectedUids.clear();
					final ArrayList<Long> batchIds = new ArrayList<Long>();
					ShoutSearch search;
					for (int i = 0; i < currShopLst.size(); i++) {
						search = (ShoutSearch) currShopLst.get(i);
						// When every row is already sent, the lists stay empty and submitShouts
						// stops with its no-client toast.
						if (!sentIds.contains(search.id)) {
							selectedUids.add(search.uid);
							batchIds.add(search.id);
						}
					}
					submitShouts(new OnSubmitHyhCallBack() {
						@Override
						public void onSubmitted(ArrayList<Long> batchIds) {
							if (batchIds == null || batchIds.size() <= 0) {
								return;
							}
							showBatchSent(batchIds);
							for (Long id : batchIds) {
								shopAdapter.addSentId(id);
								vipAdapter.addSentId(id);
							}
							// After a batch succeeds the button is disabled with sent text and a
							// dark colour; reloadShopData enables it again.
							sendButton.setEnabled(false);
							sendButton.setText("已发送");
							sendButton.setTextColor(Color
									.parseColor("#323232"));
							batchIds.clear();
						}
					}, true, selectedUids, batchIds);
				} else {
					// The confirmation path builds the same target lists as the direct path, but
					// only after the dialog's confirm button is pressed.
					final YMDialog2 dialog = new YMDialog2(self);
					dialog.setMessage("只支持发送到热点商家和10个普通商家！");
					dialog.setOnConfirmListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							selectedUids.clear();
							final ArrayList<Long> batchIds = new ArrayList<Long>();
							ShoutSearch search;
							// The list is rebuilt at confirm time, so rows sent between showing
							// the dialog and confirming are skipped.
							for (int i = 0; i < shopLst.size(); i++) {
								search = (ShoutSearch) shopLst.get(i);
								if (!sentIds.contains(search.id)) {
									selectedUids.add(search.uid);
									batchIds.add(search.id);
								}
							}
							submitShouts(new OnSubmitHyhCallBack() {
								@Override
								public void onSubmitted(
										ArrayList<Long> batchIds) {
									if (batchIds == null
											|| batchIds.size() <= 0) {
										return;
									}
									showBatchSent(batchIds);
									for (Long id : batchIds) {
										shopAdapter.addSentId(id);
										vipAdapter.addSentId(id);
									}
									sendButton.setEnabled(false);
									sendButton.setText("已发送");
									sendButton.setTextColor(Color
											.parseColor("#323232"));
									batchIds.clear();
								}
							}, true, selectedUids, batchIds);
						}
					});
				}
			}
		});
		
		// People are only listed and opened; there is no send for this list.
		personAdapter = new HyhShopAdapter(this, 2);
		personList.setAdapter(personAdapter);
		// drabeno entity click callback
		personAdapter.setOnClickDataPress(new OnClickDataPress() {
			@Override
			public void onItemClick(DrabenoEntity_I entity, int position) {
				// Opens the user page with the row's id and no result callback.
				ActivityCommon.openUserPage(((ShoutSearch) entity).id,
						(Activity) self, (OnReturnData) null);
			}
		});
		((RelativeLayout) shopPageView.findViewById(R.id.item_hyh_range))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadOptions(1);
					}
				});

		Button button = (Button) shopPageView
				.findViewById(R.id.hyh_search_shop_btn);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shop search replaces the shared keyword and starts a full reload from page
				// 1.
				keyword = keywordInput.getText().toString().trim();
				reloadShopData();
			}
		});
		// Runs last, after every adapter and view that its reply handler uses has been set up.
		reloadShopData();
	}

	// shop page
	public void setPersonListVisible(boolean visible) {
		// Unlike setShopListVisible, this leaves the shop button row alone.
		if (visible) {
			personEmptyView.setVisibility(View.GONE);
			personList.setVisibility(View.VISIBLE);
		} else {
			personEmptyView.setVisibility(View.VISIBLE);
			personList.setVisibility(View.GONE);
		}
	}

	// shop page
	public void initVipPage() {
		// Sets up the hot-results list and the divider on the shop page, with the same single-send
		// click as the shop list. It must run before initShopPage.
		if (vipAdapter != null) {
			return;
		}
		// The divider is looked up here but used by the shop reply handlers, which is why this
		// method must come first.
		vipList = (ListViewNoScroll) shopPageView.findViewById(R.id.hyh_search_vip_list);
		divider = shopPageView
				.findViewById(R.id.hyh_search_middle_divider);

		// The adapter mode argument is 1; the class and its meaning are not shown here.
		vipAdapter = new HyhTopShoutBusinessAdapter(this, 1);
		vipList.setAdapter(vipAdapter);

		vipAdapter.setOnClickDataPress(new OnClickDataPress() {
			@Override
			public void onItemClick(DrabenoEntity_I entity, int position) {
				final ShoutSearch search = (ShoutSearch) entity;
				if (sentIds.contains(search.id)) {
					Toast("已经发送");
					return;
				}
				selectedUids.clear();
				selectedUids.add(search.uid);
				final ArrayList<Long> batchIds = new ArrayList<Long>();
				batchIds.add(search.id);
				submitShouts(new OnSubmitHyhCallBack() {
					@Override
					public void onSubmitted(ArrayList<Long> ids) {
						if (ids == null || ids.size() <= 0) {
							return;
						}
						if (search.id == ids.get(0)) { // only one item sended.
							showAlreadySent(
									search.id,
									FieldVal
											.value(search.company_name).equals(
													"") ? (FieldVal.value(
											search.nickname).equals("") ? search.username
											: search.nickname)
											: search.company_name);
						} else {
							showBatchSent(ids);
						}

						for (Long id : ids) {
							vipAdapter.addSentId(id);
							shopAdapter.addSentId(id);
						}
						ids.clear();
					}
				}, false, selectedUids, batchIds);
			}
		});
	}

	/**
	 * Runs the main shop search. It resets paging, the sent state and the send button, stores the
	 * reply's range and search values for later sends and paging, fills the hot, shop and person
	 * lists, and sets their visibility. Every shop search and the first visit go through here.
	 */
	public void reloadShopData() {
		DrabenoAlertDialog.loadDialog(self);

		// Both pages start at 1 and move to 2 only when the reply holds rows, so the next
		// load-more asks for the second page.
		shopPageNo = 1;
		personPageNo = 1;
		requestLocation(new OnGetAddress() {
			@Override
			public void onLocationReady(String longitude, String latitude,
					String address) {
				RequestParams params = new RequestParams();
				params.put("keywords", keyword);
				params.put("long", longitude);
				params.put("lat", latitude);
				params.put("rangeid", shopRangeId);
				params.put("range", shopRange);
				params.put("address", address);
				ShoutManager.getInstance().searchAll(params,
						new OnAsynGetJsonObjectListener() {
							@Override
							public void OnAsynRequestFail(String errCode,
									String msg) {
								// On failure both lists are hidden and the search id and notin are
								// dropped, so later sends go out with search_id 0 and load-more
								// sends an empty notin.
								DrabenoAlertDialog.closeDialog();
								setShopListVisible(false);
								setPersonListVisible(false);
								Toast(msg);
								searchId = 0;
								notIn = "";
							}

							@Override
							public void OnGetJsonObjectDone(JSONObject jsonDatas) {
								// A reply that arrives after onDestroy finds the adapters null and
								// is dropped.
								if (shopAdapter == null || vipAdapter == null
										|| personAdapter == null) {
									DrabenoAlertDialog.closeDialog();
									return;
								}
								// A new search can be batch-sent again, so the button and every
								// sent marker are reset before parsing.
								sendButton.setEnabled(true);
								sendButton.setText("一键群发");
								sendButton.setTextColor(Color
										.parseColor("#ffffff"));
								shopAdapter.getSentIds().clear();
								shopAdapter.notifyDataSetChanged();
								vipAdapter.getSentIds().clear();
								vipAdapter.notifyDataSetChanged();
								personAdapter.getSentIds().clear();
								personAdapter.notifyDataSetChanged();
								// Cleared before parsing, so even a reply that fails to parse
								// leaves nothing marked as sent.
								sentIds.clear();
								try {
									JSONObject datas = jsonDatas
											.has("datas") ? jsonDatas
											.getJSONObject("datas") : null;
									// A reply lacking the datas or range object is reported as a
									// JSONException and handled by the catch below.
									if (datas == null || !datas.has("range")) {
										throw new JSONException("Missing datas or range");
									}
									JSONObject range = datas
											.has("range") ? datas
											.getJSONObject("range") : null;
									String rangeName = range
											.has("rangename") ? range
											.getString("rangename") : "";
									if (rangeName != null
											&& !"".equals(rangeName)
											&& shopRangeText != null) {
										shopRangeText.setText(rangeName);
									}

									// Missing fields fall back to 0 or the empty string, and they
									// overwrite any earlier pick from the range dialog.
									shopRangeId = range.has("id") ? range
											.getLong("id") : 0;
									shopRange = range.has("range") ? range
											.getLong("range") : 0;
									activeTimeId = range
											.has("activetimeid") ? range
											.getLong("activetimeid") : 0;
									activeTime = range.has("activetime") ? range
											.getLong("activetime") : 0;
									typeId = range.has("typeid") ? range
											.getString("typeid") : "";
									maxReplyCount = range
											.has("maxreplycount") ? range
											.getLong("maxreplycount") : 0;
									// search_id and notin are stored for submitShouts and for the
									// load-more calls.
									searchId = datas.has("search_id") ? datas
											.getLong("search_id") : 0;
									notIn = datas.has("notin") ? datas
											.getString("notin") : "";

									// All three lists are emptied even if a later node fails to
									// parse, so a partial reply shows only what was read before
									// the failure.
									vipAdapter.clearItems();
									shopAdapter.clearItems();
									personAdapter.clearItems();
									try {
										// Each of the three node keys may hold an array or a
										// single object. getJSONArray throws on an object, and the
										// catch then reads it as one object. A missing key adds
										// nothing and does not reach the catch.
										JSONArray jsons = datas
												.has("shoutGroupNode") ? datas
												.getJSONArray("shoutGroupNode")
												: null;
										PageList list = new PageList();
										if (jsons != null && jsons.length() > 0) {
											JSONObject curr;
											for (int i = 0; i < jsons.length(); i++) {
												curr = jsons.getJSONObject(i);
												ShoutSearch search = new ShoutSearch(
														curr);
												search.isHot = false;
												// The three nodes all go into vipAdapter in order
												// with ranks 2, 1 and 0; only the last node's rows
												// are marked isHot.
												search.rank = 2;
												list.add(search);
											}
											setShopListVisible(true);
											vipAdapter.addItems(list, false);
										}
									} catch (Exception e) {
										// the node may be a single object instead of an array
										JSONObject curr = datas
												.has("shoutGroupNode") ? datas
												.getJSONObject("shoutGroupNode")
												: null;
										PageList list = new PageList();
										ShoutSearch search = new ShoutSearch(
												curr);
										search.isHot = false;
										search.rank = 2;
										list.add(search);
										setShopListVisible(true);
										vipAdapter.addItems(list, false);
									}

									try {
										JSONArray jsons = datas
												.has("shoutVipNode") ? datas
												.getJSONArray("shoutVipNode")
												: null;
										PageList list = new PageList();
										if (jsons != null && jsons.length() > 0) {
											JSONObject curr;
											for (int i = 0; i < jsons.length(); i++) {
												curr = jsons.getJSONObject(i);
												ShoutSearch search = new ShoutSearch(
														curr);
												search.isHot = false;
												search.rank = 1;
												list.add(search);
											}
											setShopListVisible(true);
											vipAdapter.addItems(list, false);
										}
									} catch (Exception e) {
										JSONObject curr = datas
												.has("shoutVipNode") ? datas
												.getJSONObject("shoutVipNode")
												: null;
										PageList list = new PageList();
										ShoutSearch search = new ShoutSearch(
												curr);
										search.isHot = false;
										search.rank = 1;
										list.add(search);
										setShopListVisible(true);
										vipAdapter.addItems(list, false);
									}

									try {
										JSONArray jsons = datas
												.has("shoutBizNode") ? datas
												.getJSONArray("shoutBizNode")
												: null;
										PageList list = new PageList();
										if (jsons != null && jsons.length() > 0) {
											JSONObject curr;
											for (int i = 0; i < jsons.length(); i++) {
												curr = jsons.getJSONObject(i);
												ShoutSearch search = new ShoutSearch(
														curr);
												search.isHot = true;
												search.rank = 0;
												list.add(search);
											}
											setShopListVisible(true);
											vipAdapter.addItems(list, false);
										}
									} catch (Exception e) {
										JSONObject curr = datas
												.has("shoutBizNode") ? datas
												.getJSONObject("shoutBizNode")
												: null;
										PageList list = new PageList();
										ShoutSearch search = new ShoutSearch(
												curr);
										search.isHot = true;
										search.rank = 0;
										list.add(search);
										setShopListVisible(true);
										vipAdapter.addItems(list, false);
									}

									// bizList fills the shop list and userList fills the person
									// list; a key that is present but not an array throws, and the
									// outer catch skips the rest of the parsing.
									JSONArray jsons = datas.has("bizList") ? datas
											.getJSONArray("bizList") : null;
									PageList tempList = new PageList();
									JSONArray userJsons = datas.has("userList") ? datas
											.getJSONArray("userList") : null;
									PageList userTempList = new PageList();

									// 商家
									ShoutSearch search;
									if (jsons != null && jsons.length() > 0) {
										JSONObject curr;
										for (int i = 0; i < jsons.length(); i++) {
											curr = jsons.getJSONObject(i);
											search = new ShoutSearch(curr);
											search.isHot = false;
											search.rank = 0;
											tempList.add(search);
										}
										setShopListVisible(true);
										// Cleared again right before adding, though it was already
										// emptied above.
										shopAdapter.clearItems();
										shopAdapter.addItems(tempList, false);
									}
									// The divider rules match loadMoreShops; here the load-more
									// row and shopPageNo are also reset when both lists are empty.
									if (vipAdapter.getCount() <= 0
											&& shopAdapter.getCount() <= 0) { // 都没有数据
										setShopListVisible(false);
										divider.setVisibility(View.GONE);
										shopMoreLayout.setVisibility(View.GONE);
										shopPageNo = 1;
									}

									if (vipAdapter.getCount() <= 0
											|| shopAdapter.getCount() <= 0) { // 其中一个没有数据
										divider.setVisibility(View.GONE);
									}

									if (vipAdapter.getCount() > 0
											&& shopAdapter.getCount() > 0) { // 都有数据
										divider.setVisibility(View.VISIBLE);
										shopMoreLayout
												.setVisibility(View.VISIBLE);
									}

									// The shop page counter moves to 2 when either the hot or the
									// shop list has rows, e.g. 3 hot rows and no shops still gives
									// shopPageNo 2 and shows load-more.
									if (vipAdapter.getCount() > 0
											|| shopAdapter.getCount() > 0) {
										shopPageNo += 1;
										shopMoreLayout
												.setVisibility(View.VISIBLE);
									}
									// A non-empty userList replaces the person rows and moves
									// personPageNo to 2; an empty or missing one hides the list
									// and keeps the counter at 1.
									if (userJsons != null
											&& userJsons.length() > 0) {
										// 个人
										for (int i = 0; i < userJsons
												.length(); i++) {
											JSONObject json = userJsons
													.getJSONObject(i);
											search = new ShoutSearch(json);
											search.isHot = false;
											search.rank = 0;
											userTempList.add(search);
										}

										setPersonListVisible(true);
										personAdapter.clearItems();
										personAdapter.addItems(userTempList, false);
										personPageNo += 1;
										personMoreLayout
												.setVisibility(View.VISIBLE);
									} else {
										setPersonListVisible(false);
										personPageNo = 1;
										personMoreLayout
												.setVisibility(View.GONE);
									}
									// When all three lists are empty, every section, title and
									// empty text is hidden and only emptyLayout is shown.
									if (vipAdapter.getCount() <= 0
											&& shopAdapter.getCount() <= 0
											&& personAdapter.getCount() <= 0) {
										setShopListVisible(false);
										setPersonListVisible(false);
										shopEmptyView.setVisibility(View.GONE);
										personEmptyView
												.setVisibility(View.GONE);
										findViewById(
												R.id.hyh_search_shop_btns)
												.setVisibility(View.GONE);
										divider.setVisibility(View.GONE);
										shopMoreLayout.setVisibility(View.GONE);
										personMoreLayout
												.setVisibility(View.GONE);
										shopTitle.setVisibility(View.GONE);
										personTitle.setVisibility(View.GONE);
										emptyLayout.setVisibility(View.VISIBLE);
									} else {
										shopTitle.setVisibility(View.VISIBLE);
										personTitle.setVisibility(View.VISIBLE);
										emptyLayout.setVisibility(View.GONE);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								vipAdapter.notifyDataSetChanged();
								shopAdapter.notifyDataSetChanged();
								personAdapter.notifyDataSetChanged();
								DrabenoAlertDialog.closeDialog();
							}
						});
			}
		});
	}

	/**
	 * Builds the product tab once, wiring the range picker, refresh, load-more, search and sort,
	 * and loads page 1. It reuses shop-page view ids inside productPageView.
	 */
	public void initProductPage() {
		if (productAdapter != null) {
			return;
		}
		// These ids also exist in the shop layout, which is why each lookup goes through
		// productPageView.
		final EditText keywordInput = (EditText) productPageView
				.findViewById(R.id.hyh_search_shop_name_input);
		keywordInput.setText(keyword);

		productRangeText = (TextView) productPageView
				.findViewById(R.id.hyh_search_shop_range);
		productEmptyView = (TextView) productPageView
				.findViewById(R.id.hyh_search_shop_no_result);
		productList = (MyListView) productPageView
				.findViewById(R.id.hyh_search_shop_list);

		((RelativeLayout) productPageView.findViewById(R.id.item_hyh_range))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadOptions(2);
					}
				});

		productAdapter = new HyhProductAdapter(this);
		productList.setAdapter(productAdapter);
		// Same footer and paging scheme as the government list: starts at status 2, load-more sets
		// 0 and adds one to productPageNo, refresh goes back to page 1.
		productList.setFooterStatus(2);
		productList.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				productPageNo = 1;
				DrabenoAlertDialog.loadDialog(self);
				loadProductList();
			}
		});
		productList.setOnMoreListener(new MyListView.OnMoreListener() {

			@Override
			public void onLoadMore() {
				productPageNo++;
				productList.setFooterStatus(0);
				loadProductList();
			}

			@Override
			public void onListScroll(int firstVisibleItem,
					int visibleItemCount, int totalItemCount, int extra) {
			}
		});

		// product page search button
		Button button = (Button) productPageView
				.findViewById(R.id.btn_search_product);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyword = keywordInput.getText().toString().trim();
				productPageNo = 1;
				DrabenoAlertDialog.loadDialog(self);
				loadProductList();
			}
		});
		// The first load uses the default sortBy before the sort listener below is attached.
		DrabenoAlertDialog.loadDialog(self);
		loadProductList();

		RadioGroup productSortGroup = (RadioGroup) productPageView
				.findViewById(R.id.hyh_search_product_sort_radiogroup);
		// Each sort choice sets the by value and reloads page 1; no loading dialog is opened here,
		// while the reply still calls closeDialog.
		productSortGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.hyh_search_product_sort_price:
					sortBy = "price";
					productPageNo = 1;
					loadProductList();
					break;
				case R.id.hyh_search_product_sort_score:
					sortBy = "m";
					productPageNo = 1;
					loadProductList();
					break;
				case R.id.hyh_search_product_sort_sold:
					sortBy = "buy_num";
					productPageNo = 1;
					loadProductList();
					break;
				}
			}
		});
	}

	/**
	 * Shared paging state: pageSize 20 is sent by both the government and the product requests and
	 * decides their footer status.
	 */
	int productPageNo = 1;
	int pageSize = 20;
	String sortBy = "m";
	/**
	 * Long because they are assigned from the server's thisPage + 1.
	 */
	long shopPageNo = 1;
	long personPageNo = 1;

	/**
	 * Requests one product page with the current keyword, location, range and sort, then replaces
	 * or appends rows the same way loadGovList does. It also replaces the product range and its
	 * label with the range given in the reply.
	 */
	public void loadProductList() {
		requestLocation(new OnGetAddress() {
			@Override
			public void onLocationReady(String longitude, String latitude,
					String address) {
				RequestParams params = new RequestParams();
				params.put("keywords", keyword);
				params.put("long", longitude);
				params.put("lat", latitude);
				params.put("rangeid", productRangeId);
				params.put("range", productRange);
				params.put("page", productPageNo);
				params.put("pageSize", pageSize);
				params.put("by", sortBy);
				ShoutManager.getInstance().searchProducts(params,
						new OnAsynGetJsonObjectListener() {

							@Override
							public void OnAsynRequestFail(String errCode,
									String msg) {
								// A failed later page takes productPageNo back so the next
								// load-more asks for the same page.
								if (productPageNo > 1) {
									productPageNo--;
								}
								productList.onRefreshComplete();
								productList
										.setFooterStatus(1);
								Toast(msg);
								DrabenoAlertDialog.closeDialog();
							}

							@Override
							public void OnGetJsonObjectDone(JSONObject jsonObject) {
								try {
									JSONObject range = null;
									// The reply must carry a range object; without it range stays
									// null, the next access throws, and the catch below skips
									// every list update for that reply.
									if (jsonObject.has("range")) {
										range = jsonObject
												.getJSONObject("range");
									}
									String rangeName = range.has("rangename") ? range
											.getString("rangename") : "";
									if (rangeName != null
											&& !"".equals(rangeName)
											&& productRangeText != null) {
										productRangeText.setText(rangeName);
									}

									// The server's range overwrites the dialog pick, so the next
									// request sends the range the reply reported.
									productRangeId = range.has("id") ? range
											.getLong("id") : 0;
									productRange = range.has("range") ? range
											.getLong("range") : 0;

									JSONArray govAllDatas = null;
									if (jsonObject.has("datas")
											&& !jsonObject.isNull("datas")) {
										govAllDatas = jsonObject
												.getJSONArray("datas");
									}
									// With pageSize 20, 20 rows set footer status 1 and fewer set
									// status 2; an empty later page keeps the rows and sets status
									// 2, and an empty first page shows the empty view.
									if (govAllDatas != null
											&& govAllDatas.length() > 0) {
										productEmptyView
												.setVisibility(View.GONE);
										productList.setVisibility(View.VISIBLE);
										ShoutSearch shoutGov;
										JSONObject curr;
										PageList datas = new PageList();
										for (int i = 0; i < govAllDatas
												.length(); i++) {
											curr = govAllDatas.getJSONObject(i);
											shoutGov = new ShoutSearch(curr);
											shoutGov.isHot = false;
											shoutGov.rank = 0;
											datas.add(shoutGov);
										}
										int newSize = datas.size();
										if (productPageNo == 1) {
											if (newSize > 0) {
												productAdapter.clearItems();
											}
											productList.onRefreshComplete();
										}
										if (newSize >= pageSize) {
											productList
													.setFooterStatus(1);
										} else if (newSize < pageSize) {
											productList
													.setFooterStatus(2);
										}
										productAdapter.addItems(datas, false);
									} else if (productPageNo > 1) {
										productList
												.setFooterStatus(2);
									} else {
										productEmptyView
												.setVisibility(View.VISIBLE);
										productList.setVisibility(View.GONE);
										productList.onRefreshComplete();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								DrabenoAlertDialog.closeDialog();
							}
						});
			}
		});

	}

	/**
	 * Handles only request code 258, which initShopPage uses to open PostMsg. Any other code is
	 * ignored after the base call.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 258:
			// Needs RESULT_OK and a non-null data intent; a cancel or a missing result shows
			// nothing.
			if (Activity.RESULT_OK != resultCode || data == null) {
				return;
			}
			final YMDialog dialog = new YMDialog(HyhGovSearchActivity.this);
			dialog.setContent("发布成功！\n是否去周边看看？")
					.setRightButton("现在就去", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(
									HyhGovSearchActivity.this,
									ZhuyeActivity.class);
							intent.putExtra("goTab", "nearby");
							// CLEAR_TOP reuses an existing ZhuyeActivity in the task, and goTab
							// picks its tab. This screen then broadcasts the change, hides the
							// keyboard and finishes.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							sendBroadcast(new Intent(
									"msg_nearyby_content_changed"));
							hideKeyboard(true);
							finish();
						}
					}).setLeftButton("稍后再说", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before the base call closes the window whose token hideKeyboard
		// uses.
		hideKeyboard(true);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Only the top-bar back button is registered with this listener.
		switch (view.getId()) {
		case R.id.topbar_button_left:
			hideKeyboard(true);
			finish();
			break;
		}
	}

	/**
	 * The layout must be set before initViews looks up views, and the intent extras must be read
	 * first because initGovPage copies keyword into its input.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hyh_search);
		Intent intent = self.getIntent();
		voiceFile = intent.getStringExtra("voicefile");
		speechTime = intent.getLongExtra("speechtime", 0);
		// A missing keyword extra becomes the empty string so that searches send a non-null
		// keywords value.
		keyword = intent.getStringExtra("listanerWords");
		if (keyword == null) {
			keyword = "";
		}
		initViews();
	}

	/**
	 * Empties and drops the adapters after the base call. Shop, hot and person replies that arrive
	 * later see the null adapters and return early.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shopAdapter != null) {
			shopAdapter.getItems().clear();
			shopAdapter.getSentIds().clear();
			shopAdapter = null;
		}
		if (vipAdapter != null) {
			vipAdapter.getItems().clear();
			vipAdapter.getSentIds().clear();
			vipAdapter = null;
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
	/**
	 * Set anew by each submitShouts call and read inside its location callback.
	 */
	RequestParams shoutParams = null;

}

/*
 * Posts page content passed in through the launching intent (title, text, image and link) as a
 * nearby message tagged with the user's position. On creation the screen fills its views, starts a
 * location lookup and fetches the list of publish ranges in the background. A good lookup caches
 * longitude, latitude, province and city in the application's shared preferences. Pressing commit
 * reads that cache, or asks the service for a position when longitude or latitude is empty, then
 * publishes with the chosen range. On success the created NearMsg goes back to the caller as the
 * activity result and the screen closes.
 */
package com.caltevel.www.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetOneListener;
import com.drabeno.contract.DrabenoManager_I.OnAsynRequestFailListener;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.DrabenoService.CallBDLocation;
import com.drabeno.service.managers.NearManager;
import com.drabeno.service.managers.UserManager;
import com.drabeno.util.ToastMakeText;
import com.caltevel.www.R;
import com.caltevel.www.entity.NearMsg;
import com.caltevel.www.entity.PubRange;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;

public class ShareNearbyActivity extends DrabenoActivity {
	private Button hideButton, backButton;
	private TextView titleView;
	TextView locationText;
	
	private EditText contentEdit;
	private ImageView imageView;
	private TextView shareTitleView;
	private LinearLayout locationLayout;
	
	private String imageUrl = "";
	
	private String title;
	private String content;
	private String url;
	/**
	 * Set to a default PubRange in onCreate before initViews runs, so submitShare can read
	 * range.range even when the range list request fails or has not answered yet.
	 */
	PubRange range = null;
	
	/**
	 * Alias of the activity for use inside anonymous listeners, where plain this would mean the
	 * listener.
	 */
	ShareNearbyActivity self = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		self.setContentView(R.layout.activity_share_nearby);
		Intent it = getIntent();
		// Each extra falls back to an empty string when its key is absent.
		imageUrl = it.hasExtra("img_src") ? it.getStringExtra("img_src"): "";
		title = it.hasExtra("title") ? it.getStringExtra("title"): "";
		content = it.hasExtra("content") ? it.getStringExtra("content"): "";
		url = it.hasExtra("url") ? it.getStringExtra("url"): "";
		
		// Must come before initViews, which starts the range request that may replace this value.
		range = new PubRange();
		initViews();
	}
	
	private void initViews(){
		hideButton = (Button) self.findViewById(R.id.head_hidebtn);
		hideButton.setVisibility(View.GONE);
		backButton = (Button) self.findViewById(R.id.head_backbtn);
		// The back button gets the share background and only closes the screen without setting a
		// result, so the caller receives the default canceled result.
		backButton.setBackgroundResource(R.drawable.head_share_btn_bg);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				self.finish();
			}
		});
		
		titleView = (TextView) findViewById(R.id.gfinal_titlebar_titletext);
		titleView.setText("分享到附近");
		
		contentEdit = (EditText) findViewById(R.id.share_edittext_message);
		imageView = (ImageView) findViewById(R.id.share_img_err);
		// The image is loaded only when a non-empty URL was passed; otherwise the layout's own
		// image stays.
		if(imageUrl != null && !imageUrl.equals("")){
			Picasso.with(self).load(!TextUtils.isEmpty(imageUrl) ? imageUrl : HttpUtil.buildResourceUrl("/Public/image/default.png")).error(R.drawable.article_list_img_err).into(imageView);
		}
		
		shareTitleView = (TextView) findViewById(R.id.share_text_title);
		shareTitleView.setText(title);
		
		((TextView) findViewById(R.id.share_text_content)).setText(content);
		
		locationLayout = (LinearLayout) findViewById(R.id.share_layout_location);
		locationText = (TextView) findViewById(R.id.share_txt_location);
		
		findViewById(R.id.share_btn_commit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadLocationAndShare();
			}
		});
		
		// Locating starts at once so the cache is likely filled before the user commits; tapping
		// the location row repeats the lookup.
		startLocating();
		locationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLocating();
			}
		});
		
		// The answer arrives asynchronously; on success the last entry becomes the publish range,
		// so a list of three ranges yields the third. On failure a fresh default PubRange replaces
		// any earlier value.
		NearManager.getInstance().getPubRangeList(new OnAsynGetListListener() {
			@Override
			public void OnAsynRequestFail(String errNo, String errInfo) {
				new ToastMakeText(ShareNearbyActivity.this).showToast(errInfo);
				range = new PubRange();
			}
			
			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> result) { 
				DrabenoAlertDialog.closeDialog();
				if(result != null && result.size() > 0){
					range = (PubRange) result.get(result.size() - 1);
				}else{
					new ToastMakeText(self).showToast("系统出错，请稍后再试！");
				}
			}
		});
	}
	
	/**
	 * Builds the post from the edited text, the given position and the chosen range. It adds a
	 * share_pageinfo JSON of the intent's title, content, url and image URL, then sends it with a
	 * loading dialog that both callbacks close.
	 */
	final void submitShare(String lng, String lat, String address){
		if(this != null && !this.isFinishing()){
			RequestParams params = new RequestParams();
			params.put("attachment", "");
			params.put("content", contentEdit.getText().toString().trim());
			params.put("long", lng);
			params.put("lat", lat);
			params.put("address",  address);
			params.put("range", range.range);
			
			// values are quoted so that quotes or backslashes in them keep the JSON valid
			String json =  "{\"title\":"+ JSONObject.quote(title) +",\"description\":"+ JSONObject.quote(content) +",\"url\":"+ JSONObject.quote(url) +",\"imageurl\":"+ JSONObject.quote(imageUrl) +"}";
			
			params.put("share_pageinfo", json);
			
			DrabenoAlertDialog.loadDialog(self);
			NearManager.getInstance().publishNearMsg(params, new OnAsynGetOneListener() {
				@Override
				public void OnAsynRequestFail(String errNo, String errInfo) {
					self.Toast(errInfo);
					DrabenoAlertDialog.closeDialog();
				}
				
				@Override
				public void OnGetOneDone(DrabenoEntity_I result) {
					DrabenoAlertDialog.closeDialog();
					
					// The result is cast to NearMsg and returned under the key nearMsg, so the
					// publish call must yield that type or the cast throws.
					Intent it = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("nearMsg", (NearMsg) result);
					it.putExtras(b);
					self.setResult(RESULT_OK, it);
					self.finish();
					
				}
			});
		}
	}
	
	/**
	 * Shows a progress text, then asks the application for a position. Failing location types only
	 * change the status text. A usable fix is stored in the application, shown as its address and
	 * timestamped under LBSCtime. When its longitude is nonzero, the coordinates are also reported
	 * and cached for loadLocationAndShare.
	 */
	final void startLocating(){
		locationText.setText("正在定位...");
		DrabenoApplication.getInstance().getBDLocation(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (null == location || location.getLocType() == BDLocation.TypeServerError) {
					locationText.setText("定位失败,点击重试");
				}else if (location.getLocType() == BDLocation.TypeServerError) {
				    Log.e("-ShareNearbyActivity-", "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
				    locationText.setText("定位失败,点击重试");
				} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				    Log.e("-ShareNearbyActivity-", "网络不同导致定位失败，请检查网络是否通畅");
				    locationText.setText("网络不同导致定位失败，请检查网络是否通畅");
				} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				    Log.e("-ShareNearbyActivity-", "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
				    locationText.setText("无法获取有效定位依据导致定位失败，可以试着重启手机");
				}else{
					DrabenoApplication.getInstance().setBDLocation(location);
					String addr = location != null ? location.getAddrStr() : null;
					locationText.setText(addr == null ? "定位失败,点击重试" : addr);
					
					// A failure while writing the timestamp is printed and ignored, so the
					// position is still cached below.
					try {
						DrabenoApplication.systemSp.edit().putLong("LBSCtime", System.currentTimeMillis()).commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// A longitude of exactly 0 counts as no usable fix and skips both the server
					// update and the cache.
					if(location != null && location.getLongitude() != 0){
						RequestParams params = new RequestParams();
						// Coordinates are kept as their string form, so the change test below
						// compares exact text and any difference in the double triggers an update.
						String longitude = location.getLongitude() + "";
						String latitude = location.getLatitude() + "";
						String city = location.getCity();
						params.put("lng", longitude);
						params.put("lat", latitude);
						params.put("city", city);
						params.put("province", TextUtils.isEmpty(location.getProvince()) ? "" : location.getProvince());
						params.put("district", TextUtils.isEmpty(location.getDistrict()) ? "" : location.getDistrict());
						params.put("streetName", TextUtils.isEmpty(location.getStreet()) ? "" : location.getStreet());
						
						// only report the position to the server when it differs from the cached one
						if(!DrabenoApplication.systemSp.getString("long", "0").equals(longitude) || !DrabenoApplication.systemSp.getString("lat", "0").equals(latitude)){
							// No failure listener is passed, so errors from this update are not
							// reported here.
							UserManager.getInstance().updateLocation(params, (OnAsynRequestFailListener) null);
						}
						
						SharedPreferences.Editor edit = DrabenoApplication.systemSp.edit();
						edit.putString("long", longitude);
						edit.putString("lat", latitude);
						edit.putString("province", TextUtils.isEmpty(location.getProvince()) ? "" : location.getProvince());
						// An empty city is stored as a fixed city name, so loadLocationAndShare,
						// which sends the city as the address, gets a non-empty value.
						edit.putString("city", TextUtils.isEmpty(city) ? "北京市" : city);
						edit.commit();
					}
				}
			}
		});
	}
	
	// uses the cached position, or asks the service for one before sharing
	final void loadLocationAndShare(){
		// The address sent is the cached city, not the street address shown on screen.
		String lng = DrabenoApplication.systemSp.getString("long", "");
		String lat = DrabenoApplication.systemSp.getString("lat", "");
		String address = DrabenoApplication.systemSp.getString("city", "");
		// Only a missing coordinate triggers the service request; its callback then submits with
		// the service's values. The default here is empty, unlike the "0" used in startLocating.
		if(lng.equals("") || lat.equals(""))
			DrabenoService.getInstance().requestLocation(new DrabenoService.CallBDLocation() {
				@Override
				public void onLocationReceived(String lng, String lat, String address) {
					submitShare(lng, lat, address);
				}
			});
		else
			submitShare(lng, lat, address);
	}
}

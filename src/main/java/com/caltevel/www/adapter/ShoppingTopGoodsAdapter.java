/*
 * Shows a list of shopping goods with thumbnail, optional rank badge, shortened name, distance,
 * prices, rebates and view count. getView binds each ShoppingGoods to a recycled or inflated row
 * through ViewHolder and attaches two click handlers: one opens a map of the store's location, the
 * other opens the goods web page. Before opening the page, the item handler checks for a logged-in
 * user. Without one it builds a YMDialog2 whose confirm button calls logout, which tears down
 * session state kept in DrabenoApplication statics and in the chat and service singletons, then
 * starts GuidenceActivity. The dialog field is shared between clicks so that a new prompt
 * dismisses the previous one.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.DrabenoService;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.GuidenceActivity;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.entity.ShoppingGoods;
import com.caltevel.www.map.MapActivity;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.widget.YMDialog2;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class ShoppingTopGoodsAdapter extends BasicAdapter {
	Activity activity = null;
	/**
	 * Holds the latest login prompt so the next click can dismiss it before building another.
	 */
	YMDialog2 dialog = null;
	/**
	 * When true, the first five rows show the rank badge.
	 */
	private boolean showRank = false;
	
	public ShoppingTopGoodsAdapter(Activity activity, boolean showRank) {
		super();
		this.activity = activity;
		this.showRank = showRank;
	}

	/**
	 * Each service call has its own catch, so a failing disconnect or service logout does not stop
	 * the remaining state reset.
	 */
	final void logout() {
		try{
			ChatManager.getInstance().disconnect();
		}catch (Exception e) {
		}

		try{
			DrabenoService.getInstance().logout();
		}catch (Exception e) {
		}
		if (DrabenoApplication.instance!=null) {
			DrabenoApplication.instance.isSettingPushInfo = false;
		}
		DrabenoApplication.logoutIM();
		// Writes uid 0 into the stored user preferences with a synchronous commit before the
		// in-memory ids are zeroed.
		DrabenoApplication.systemSpUser.edit().putLong("uid", 0).commit();
		DrabenoApplication.hyhId = 0;
		DrabenoApplication.currUid = 0;
		DrabenoApplication.selectPic = new HashMap<>();
		if (activity != null) {
			// CLEAR_TOP clears any activities that sit above an existing GuidenceActivity instance
			// in the stack.
			Intent intent = new Intent(activity, GuidenceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
		// Runs after the guidance screen has been started, so the exit call follows the navigation
		// request.
		DrabenoService.getInstance().exit(activity);
	}

	public DrabenoEntity_I getEntity(int position) {
		// Returns null while items is unset, matching getCount's 0; getView then skips binding.
		return items == null ? null : items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * These wrap order_price; with order_price 20, the row reads prefix, then 20, then suffix.
	 */
	private final String onlinePayPrefix = "在线支付";
	private final String onlinePaySuffix = "元，余款店内支付";
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShoppingGoods goods = (ShoppingGoods) getEntity(position);
		if (goods != null) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_shopping_goods2,null);
				holder = new ViewHolder(this, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Picasso.with(activity)
			.load(TextUtils.isEmpty(goods.thumbnail) ? HttpUtil.buildResourceUrl("/Public/image/default.png") : goods.thumbnail)
			.error(R.drawable.head_error)
			.into(holder.thumbnail);
			
			// With showRank true, positions 0 to 4 get the badge and position 5 onward hide it.
			if (position < 5 && showRank) {
				holder.rankBadge.setVisibility(View.VISIBLE);
			} else {
				holder.rankBadge.setVisibility(View.GONE);
			}
			
			// A literal "null" name is treated as missing; a 12-character name shows its first 10
			// characters plus "...".
			if(!TextUtils.isEmpty(goods.name) && !goods.name.equalsIgnoreCase("null")){
				if(goods.name.length()>10){
					holder.nameText.setText(goods.name.subSequence(0, 10)+"...");
				}else{
					holder.nameText.setText(goods.name);
				}
			}else{
				holder.nameText.setText("");
			}
			
			long distance = 0;
			// Values under 1000 show as meters, larger ones as whole kilometers truncated toward
			// zero: m 850 shows 850 meters, m 2500 shows 2 kilometers.
			if(goods.m<=0){
				holder.distanceUnit.setVisibility(View.INVISIBLE);
			}else{
				if(goods.m<1000){
					distance = (long) goods.m;
					holder.distanceUnit.setVisibility(View.VISIBLE);
					holder.distanceUnit.setText("米");
				}else{
					distance = (long) (goods.m/1000);
					holder.distanceUnit.setVisibility(View.VISIBLE);
					holder.distanceUnit.setText("千米");
				}
			}
			
			// A zero distance hides the number even when the unit stays visible, for example m 0.5
			// casts to 0.
			if(distance<=0){
				holder.distanceText.setVisibility(View.INVISIBLE);
			}else{
				// More than 8 digits are cut to the first 8 plus "...".
				if(String.valueOf(distance).length()>8){
					holder.distanceText.setVisibility(View.VISIBLE);
					holder.distanceText.setText(String.valueOf(distance).subSequence(0, 8)+"...");
				}else{
					holder.distanceText.setVisibility(View.VISIBLE);
					holder.distanceText.setText(String.valueOf(distance));	
				}
			}
			
			holder.locationLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
						// Passes the store's address, coordinates and name to MapActivity, then
						// plays the slide-in transition.
						Intent intent = new Intent(activity,MapActivity.class);
						intent.putExtra("locationAddress", goods.location);
						intent.putExtra("latitude", goods.latitude);
						intent.putExtra("longitude", goods.longitude);
						intent.putExtra("locationName", goods.storename);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.activity_open_from_right,
								R.anim.activity_open_from_bottom_hold);
					
				}
			});
			
			// A price whose string form is empty or "null" shows as 0.00.
			holder.priceText.setText(!TextUtils.isEmpty(String.valueOf(goods.price)) && !String.valueOf(goods.price).equalsIgnoreCase("null") ? String.valueOf(goods.price) : "0.00");
			
			String list_price = String.valueOf(goods.list_price);
			// A list_price of 0, 0.0, 0.00, null or empty adds no prefix; otherwise, for example
			// 99, the content is prefixed with "[原价99]".
			list_price = !TextUtils.isEmpty(list_price) && !list_price.equalsIgnoreCase("null") && !list_price.equalsIgnoreCase("0") && !list_price.equalsIgnoreCase("0.0") && !list_price.equalsIgnoreCase("0.00") ? "[原价"+list_price+"]" : "";
			holder.priceContentText.setText(list_price + FieldVal.value(goods.content));
			
			holder.onlinePayText.setText(onlinePayPrefix+String.valueOf(goods.order_price)+onlinePaySuffix);
			
			holder.viewsText.setText(String.valueOf(goods.views));
			holder.rebateSelfText.setText(String.valueOf(goods.rebate_self));
			holder.rebateSpread1Text.setText(String.valueOf(goods.rebate_spread1));
			holder.rebateSpread2Text.setText(String.valueOf(goods.rebate_spread2));
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Clicks that arrive after the activity is gone or finishing are ignored.
					if (activity == null || activity.isFinishing()) {
						return;
					}
					User user = DrabenoService.getInstance().getLoginUser(DrabenoApplication.getContext());
					// With no logged-in user, the prompt's confirm button dismisses it and runs
					// logout.
					if (user == null) {
						if (dialog != null) {
							dialog.dismiss();
						}
						dialog = new YMDialog2(activity)
								.setTitle(activity
										.getResources()
										.getString(
												R.string.book_shortcut_dialog1_title))
								.setMessage(activity.getResources().getString(
												R.string.book_logout_dialog1_content_tip))
								.setConfirmText(activity.getResources().getString(
												R.string.book_shortcut_dialog1_confirm))
								.setOnConfirmListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
										logout();
									}
								});
					} else {
						// Sends the goods URL, its id and a MapEntity carrying the user's uid and
						// access token to WebPageV2Activity.
						Intent intent = new Intent(activity, WebPageV2Activity.class);
						Bundle bundle = new Bundle();
						bundle.putString("url", FieldVal.value(goods.goods_url));
						bundle.putLong("goods_id", goods.id);
						MapEntity mapEntity = new MapEntity();
						Map<String, Object> value1 = new HashMap<String, Object>();
						value1.put("uid", user.id);
						value1.put("oauth_token", user.access_token);
						mapEntity.setMap(value1);
						bundle.putSerializable("map", mapEntity);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}
				}
			});
			//分隔线的显示与隐藏
			if (position <= 0) {
				holder.divider.setVisibility(View.GONE);
			}else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Finds every row view once per inflated layout; getView stores it as the view tag and reads
	 * it back for recycled rows.
	 */
	public static class ViewHolder {
		final ShoppingTopGoodsAdapter	adapter;
		public LinearLayout layout;
		public RemoteImageView thumbnail;
		public ImageView rankBadge;
		public TextView nameText;
		public LinearLayout locationLayout;
		public TextView distanceText;
		public TextView distanceUnit;
		public TextView priceContentText;
		public TextView priceText;
		public TextView onlinePayText;
		public TextView viewsText;
		public TextView rebateSelfText;
		public TextView rebateSpread1Text;
		public TextView rebateSpread2Text;
		public View divider;
		
		ViewHolder(ShoppingTopGoodsAdapter adapter, View view){
			this.adapter = adapter;
			layout = (LinearLayout)view.findViewById(R.id.shop_goods_layout);
			thumbnail = (RemoteImageView)view.findViewById(R.id.shop_goods_thumbnail);
			rankBadge = (ImageView)view.findViewById(R.id.award_img);
			nameText = (TextView)view.findViewById(R.id.shop_goods_title);
			locationLayout = (LinearLayout)view.findViewById(R.id.shop_goods_location_layout);
			distanceText = (TextView)view.findViewById(R.id.shop_goods_distance_num);
			distanceUnit = (TextView)view.findViewById(R.id.shop_goods_distance_unit);
			priceContentText = (TextView)view.findViewById(R.id.shop_goods_price_content);
			priceText = (TextView)view.findViewById(R.id.shop_goods_online_price);
			onlinePayText = (TextView)view.findViewById(R.id.shop_goods_online_pay);
			viewsText = (TextView)view.findViewById(R.id.shop_goods_online_views);
			rebateSelfText = (TextView)view.findViewById(R.id.shop_goods_rebate_self);
			rebateSpread1Text = (TextView)view.findViewById(R.id.shop_goods_rebate_spread1);
			rebateSpread2Text = (TextView)view.findViewById(R.id.shop_goods_rebate_spread2);
			
			divider = (View)view.findViewById(R.id.shop_goods_divider);
		}
	}

}

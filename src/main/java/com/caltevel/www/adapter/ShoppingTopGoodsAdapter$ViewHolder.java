package com.caltevel.www.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.R;

/**
 * Holds every view of one goods row so recycled rows can be rebound without lookups.
 */
public class ShoppingTopGoodsAdapter$ViewHolder {
	final ShoppingTopGoodsAdapter	adapter;
	public LinearLayout layout;
	/**
	 * The thumbnail is loaded through Picasso even though it is typed as RemoteImageView.
	 */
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
	
	ShoppingTopGoodsAdapter$ViewHolder(ShoppingTopGoodsAdapter adapter, View view){
		this.adapter = adapter;
		layout = (LinearLayout)view.findViewById(R.id.shop_goods_layout);
		thumbnail = (RemoteImageView)view.findViewById(R.id.shop_goods_thumbnail);
		// The rank badge uses the award image id; the adapter toggles it only for the top five
		// rows.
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

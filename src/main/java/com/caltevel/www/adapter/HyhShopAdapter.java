/*
 * Renders ShoutSearch entries as user or shop rows in one of two modes chosen at construction. In
 * mode 1 each row shows counts, a signature and a tappable distance, and its button sends a
 * message unless the id is already in sentIds. In any other mode the counts and distance are
 * hidden, and the button adds a friend unless isfriend is set. Button taps go to onClickDataPress
 * with the entity and position, and tapping the row opens that user's page. Callers record sent
 * messages through addSentId, which triggers a redraw so the button turns into a sent label.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.util.StringUtil;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.ShoutSearch;
import com.caltevel.www.map.MapActivity;
import com.caltevel.www.widget.ActivityCommon;
import com.caltevel.www.widget.HeadShow;

import java.util.HashSet;

public class HyhShopAdapter extends BasicAdapter
{
	Activity activity = null;
	public HyhShopAdapter(Activity a,int mode)
	{
		this.activity = a;
		this.mode = mode;
	}
	/**
	 * The default of 1 is always overwritten by the constructor; 1 selects the messaging layout
	 * and every other value the friend layout.
	 */
	private int mode = 1;
	/**
	 * Ids of rows already messaged; getView reads this set only in mode 1.
	 */
	private HashSet<Long> sentIds = new HashSet<Long>();
	public DrabenoEntity_I getEntity(int index)
	{
		return items.get(index);
	}
	
	/**
	 * 增加已发消息的id
	 * @param id
	 */
	public void addSentId(long id)
	{
		sentIds.add(id);
		// The list is redrawn so that the row for this id shows the 已发送 label with no click
		// handler.
		self.notifyDataSetChanged();
	}
	
	public HashSet<Long> getSentIds()
	{
		// Returns the set itself rather than a copy, so a caller's changes affect later renders,
		// though nothing is redrawn until the data set is notified.
		return sentIds;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// Every item is assumed to be a ShoutSearch; any other type makes this cast throw.
		final ShoutSearch search = (ShoutSearch) getEntity(position);
		
		// Each call inflates a new row, so every view below is set only from this position's
		// entity.
		convertView = inflater.inflate(R.layout.hyh_shop_item, null);
		final RemoteImageView r0 = (RemoteImageView) convertView.findViewById(R.id.businesslabel_item_ico);
		TextView user_name = (TextView) convertView.findViewById(R.id.businesslabel_item_user_name);
		TextView user_code = (TextView) convertView.findViewById(R.id.tv_personalized_signature);
		TextView user_distance = (TextView) convertView.findViewById(R.id.lab_city);
		Button b = (Button) convertView.findViewById(R.id.hyh_shop_item_add);
		HeadShow.showHead(search.id, search.head, r0,1,activity);
		
		final ImageView li = (ImageView) convertView.findViewById(R.id.businesslabel_item_top);
		// isHot takes precedence over rank, and rank 2 and rank 1 get different badges. Any other
		// value hides the badge with INVISIBLE, so the row keeps its space.
		if(search.isHot)// 热门
		{
			li.setVisibility(View.VISIBLE);
			li.setImageResource(R.drawable.t1);
			
		}else if(search.rank==2)
		{
			li.setVisibility(View.VISIBLE);
			li.setImageResource(R.drawable.type_3);
		}
		else if(search.rank==1)
		{
			li.setVisibility(View.VISIBLE);
			li.setImageResource(R.drawable.t2);
		}
		else {
			li.setVisibility(View.INVISIBLE);
		}
		//sex 1:男  2女 0未知
		ImageView im1 = (ImageView) convertView.findViewById(R.id.shop_item_sex2);
		// Any sex value other than 1 or 2 removes the icon with GONE.
		int sex = search.sex;
		if(sex==1)
		{
			im1.setVisibility(View.VISIBLE);
			im1.setBackgroundResource(R.drawable.men);
		}
		else if(sex==2)
		{
			im1.setVisibility(View.VISIBLE);
			im1.setBackgroundResource(R.drawable.women);
		}
		else {
			im1.setVisibility(View.GONE);
		}
		TextView t3 = (TextView) convertView.findViewById(R.id.sells);
		TextView t4 = (TextView) convertView.findViewById(R.id.shouts);
		TextView t5 = (TextView) convertView.findViewById(R.id.shellnames);
		
		LinearLayout shellNumLayout = (LinearLayout)convertView.findViewById(R.id.shopgestion); 

		
		final RelativeLayout click = (RelativeLayout) convertView.findViewById(R.id.shop_item_click);
		
		if(mode ==1)
		{
			// An id already in sentIds gets the 已发送 label and its listener cleared, so this row
			// cannot send to it again.
			if(sentIds.contains(search.id))// 检测是否已发
			{
				b.setText("已发送");
				b.setOnClickListener(null);
			}else
			{
				b.setText("给TA发消息");
				b.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onClickDataPress.onItemClick(search, position);
					}
				});
			}
			user_name.setText(FieldVal.value(search.nickname));
			// 是否签名
			String comments=search.comments;
				// A missing signature, including the literal text null in any case, falls back to
				// company_address when that is non-empty and otherwise to 未签名.
				if(TextUtils.isEmpty(comments)||comments.equalsIgnoreCase("null")){
					if (!"".equals(FieldVal.value(search.company_address))) {
						comments=FieldVal.value(search.company_address);
					}else{
						comments="未签名";
					}
				}
				user_code.setText(comments);
				
			// The distance is cast to int first; for example 850.7 is formatted as 850.
			user_distance.setText(StringUtil.formatDistance((int)search.m));
			
			user_distance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, MapActivity.class);
					intent.putExtra("locationAddress", search.company_address);
					intent.putExtra("latitude", search.latitude);
					intent.putExtra("longitude", search.longitude);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
				}
			});
			// shout, sell and username each show 0 when they are empty or the literal null.
			if (TextUtils.isEmpty(search.shout)||search.shout.equalsIgnoreCase("null")) {
				t4.setText("0");
			}else{
				t4.setText(search.shout);
			}
			if (TextUtils.isEmpty(search.sell)||search.sell.equalsIgnoreCase("null")) {
				t3.setText("0");
			}else{
				t3.setText(search.sell);
			}
			if (TextUtils.isEmpty(search.username)||search.username.equalsIgnoreCase("null")) {
				t5.setText("0");
			}else{
				t5.setText(search.username);
			}
			shellNumLayout.setVisibility(View.VISIBLE);
			
		}else
		{
			// The counts are hidden with INVISIBLE, which keeps their space, while the distance
			// uses GONE.
			shellNumLayout.setVisibility(View.INVISIBLE);
			user_distance.setVisibility(View.GONE);
			// Only isfriend 0 gets an add-friend handler; any other value is labelled as already
			// friends with no listener.
			if(search.isfriend==0)
			{
				b.setText("加好友");
				
				b.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onClickDataPress.onItemClick(search, position);
					}
				});
			}else
			{
				b.setText("已是好友");
				b.setOnClickListener(null);
			}
			// The name falls back from nickname to company_name to username; for example, an empty
			// nickname with company_name ABC shows ABC.
			user_name.setText(FieldVal.value(search.nickname).equals("")?(FieldVal.value(search.company_name).equals("")?(search.username):search.company_name):search.nickname);
			user_code.setText("喊号："+search.username);
		}
		// This runs after either mode has set the name. Names longer than six characters are cut
		// to six plus ..., so abcdefgh becomes abcdef...
		if(!TextUtils.isEmpty(user_name.getText().toString())){
			if(user_name.getText().length()>6){
				String s=user_name.getText().toString();
				user_name.setText(s.subSequence(0, 6)+"...");
			}
		}
		
		
		// In both modes, a tap on the row opens the user page for this entity's id.
		click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityCommon.openUserPage(search.id,activity);
			}
		});
		return convertView;
	}
	
}

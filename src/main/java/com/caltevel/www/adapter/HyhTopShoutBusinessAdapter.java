/*
 * Renders ShoutSearch entries for top shout businesses in one of two modes chosen at construction.
 * In mode 1 each row shows counts, a signature and a tappable distance, and its button sends a
 * message unless the id is already recorded in sentIds. In any other mode the counts and distance
 * are hidden, the head view gets a fixed background, and the button adds a friend unless isfriend
 * is set. Button taps go to onClickDataPress with the entity and position, and tapping the row
 * opens the user page. addSentId records a sent message and triggers a redraw so that the button
 * becomes a sent label.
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

public class HyhTopShoutBusinessAdapter extends BasicAdapter
{
	Activity activity=null;
	public HyhTopShoutBusinessAdapter(Activity a,int mode){
		
		this.activity=a;
		this.mode=mode;
	}
	
	/**
	 * The constructor always overwrites this default; 1 selects the messaging layout and every
	 * other value the friend layout.
	 */
	private int mode = 1;
	/**
	 * Ids of rows already messaged; getView checks this set only in mode 1.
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
		// The redraw makes the row for this id show the 已发送 label without a click handler.
		self.notifyDataSetChanged();
	}
	
	public HashSet<Long> getSentIds()
	{
		// Returns the live set, not a copy; a caller's changes show up only after the next redraw.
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
		
		// A new row is inflated per call, so no state from a previous row carries over.
		convertView = inflater.inflate(R.layout.hyh_shop_item, null);
		final RemoteImageView r0 = (RemoteImageView) convertView.findViewById(R.id.businesslabel_item_ico);
		TextView user_name = (TextView) convertView.findViewById(R.id.businesslabel_item_user_name);
		TextView user_code = (TextView) convertView.findViewById(R.id.tv_personalized_signature);
		TextView user_distance = (TextView) convertView.findViewById(R.id.lab_city);
		Button b = (Button) convertView.findViewById(R.id.hyh_shop_item_add);
		HeadShow.showHead(search.id, search.head, r0,1,activity);
		ImageView im1 = (ImageView) convertView.findViewById(R.id.shop_item_sex2);
		int sex = search.sex;
		// Sex 1 and 2 get distinct icons; any other value removes the icon with GONE.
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
		
		final ImageView li = (ImageView) convertView.findViewById(R.id.businesslabel_item_top);
		
		// isHot overrides rank; ranks 2 and 1 get their own badges, and anything else hides the
		// badge with INVISIBLE.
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
		
		
		
		
		TextView t3 = (TextView) convertView.findViewById(R.id.sells);
		TextView t4 = (TextView) convertView.findViewById(R.id.shouts);
		TextView t5 = (TextView) convertView.findViewById(R.id.shellnames);
		
		LinearLayout shellNumLayout = (LinearLayout)convertView.findViewById(R.id.shopgestion); 
		
		
		
		final RelativeLayout click = (RelativeLayout) convertView.findViewById(R.id.shop_item_click);
		
		if(mode ==1)
		{
			// An id already in sentIds shows 已发送 and has its listener cleared, so the row cannot
			// send to it again.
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
			// Mode 1 prefers company_name, then nickname, then username; for example, company_name
			// ABC with nickname Li shows ABC.
			user_name.setText(FieldVal.value(search.company_name).equals("")?(FieldVal.value(search.nickname).equals("")?(search.username):search.nickname):search.company_name);
			
			// 是否签名
			String comments=search.comments;
				// An empty or literal null signature falls back to a non-empty company_address and
				// otherwise to 未签名.
				if(TextUtils.isEmpty(comments)||comments.equalsIgnoreCase("null")){
					if (!"".equals(FieldVal.value(search.company_address))) {
						comments=FieldVal.value(search.company_address);
					}else{
						comments="未签名";
					}
				}
				user_code.setText(comments);
			// The distance is cast to int before formatting; for example 1500.9 is formatted as
			// 1500.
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
			// shout, sell and username each fall back to 0 when they are empty or the literal
			// null, in any case.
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
			shellNumLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(search.username)||search.username.equalsIgnoreCase("null")) {
				t5.setText("0");
			}else{
				t5.setText(search.username);
			}
		}else
		{
			// Counts are hidden with INVISIBLE so the layout keeps its space, while the distance
			// is removed with GONE.
			shellNumLayout.setVisibility(View.INVISIBLE);
			user_distance.setVisibility(View.GONE);
			// Only isfriend 0 gets the add-friend handler; other values are labelled as already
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
			// Friend mode also sets the no_contact_sex drawable as the head view's background.
			r0.setBackgroundResource(R.drawable.no_contact_sex);
			
			// Friend mode ignores company_name and shows the nickname when it is non-empty,
			// otherwise the username.
			user_name.setText(FieldVal.value(search.nickname).equals("")? search.username:search.nickname);
			user_code.setText("喊号："+search.username);
		}
		// Applied after either mode has set the name. A name over six characters keeps its first
		// six plus ..., so abcdefgh becomes abcdef...
		if(!TextUtils.isEmpty(user_name.getText().toString())){
			if(user_name.getText().length()>6){
				String s=user_name.getText().toString();
				user_name.setText(s.subSequence(0, 6)+"...");
			}
		}
		// In both modes, a tap on the row opens the user page by this entity's id.
		click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityCommon.openUserPage(search.id,activity);
			}
		});
		return convertView;
	}
	
}

package com.caltevel.www.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.caltevel.www.R;

/**
 * Caches the row's child views so recycled rows skip findViewById.
 */
class SelectFriendAdapter$ViewHolder{
	final SelectFriendAdapter adapter;
	ImageView avatar;
	CheckBox checkBox;
	View divider;		
	
	public SelectFriendAdapter$ViewHolder(SelectFriendAdapter adapter,View view){
		this.adapter=adapter;
		avatar = (ImageView) view.findViewById(R.id.imgListContacter);
		checkBox = (CheckBox) view.findViewById(R.id.checkboxListContacter);
		divider = (View) view.findViewById(R.id.view_origin_pricegrey_divder);
	}
}

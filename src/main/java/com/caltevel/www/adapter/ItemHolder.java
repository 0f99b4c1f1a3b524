/*
 * Caches the background, name, time and money views of one income_item_v2 row, so IncomeV2Adapter
 * looks them up once per inflated row.
 */
package com.caltevel.www.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevel.www.R;

class ItemHolder {

	final IncomeV2Adapter adapter;
	RelativeLayout background;
	TextView name;
	TextView time;
	TextView money;

	public ItemHolder(IncomeV2Adapter adapter, View view) {
		this.adapter = adapter;
		this.background = (RelativeLayout) view
				.findViewById(R.id.rl_income_item_v2_background);
		this.name = (TextView) view.findViewById(R.id.tv_income_item_v2_name);
		this.time = (TextView) view.findViewById(R.id.tv_income_item_v2_time);
		// The money text is found by the hkr_keywords_price id, so income_item_v2 must contain a
		// view with that id.
		this.money = (TextView) view
				.findViewById(R.id.hkr_keywords_price);
	}

}

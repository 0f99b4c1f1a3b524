/*
 * Binds PromotionIncomeDetail rows to three text fields: source name, time string and amount. It
 * keeps no state besides a shared number formatter and has no click handling.
 */
package com.caltevel.www.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.PromotionIncomeDetail;

import java.text.DecimalFormat;

/**
 * Rows of one person's promotion income: what it came from, when, and the amount.
 */
public class PromotionIncomeDetailAdapter extends BasicAdapter {

	/**
	 * One formatter is reused for all rows; "0.00" always prints two decimals, so 12.3 shows as
	 * "12.30" and 5 as "5.00".
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("0.00");

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_promotion_income_detail, null);
		}
		PromotionIncomeDetail detail = (PromotionIncomeDetail) items.get(index);
		((TextView) view.findViewById(R.id.income_detail_name)).setText(FieldVal.value(detail.name));
		// The server sends this ctime already formatted.
		((TextView) view.findViewById(R.id.income_detail_time)).setText(FieldVal.value(detail.ctime));
		((TextView) view.findViewById(R.id.income_detail_money)).setText(moneyFormat.format(detail.invite_money1));
		return view;
	}
}

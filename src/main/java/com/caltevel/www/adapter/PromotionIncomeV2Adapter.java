/*
 * Binds PromotionIncome rows and opens PromotionIncomeDetailActivity for the tapped one. The
 * display name is worked out once per bind and reused both as row text and as the "name" extra, so
 * the detail screen shows the same label as the row. Money uses two fixed decimals and the date
 * uses day precision, both through formatters shared by all rows.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.PromotionIncome;
import com.caltevel.www.promotion.PromotionIncomeDetailActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Promotion income rows: who was invited (name, else the account number), when, how many
 * invitations and what they brought. A tap opens that person's income detail.
 */
public class PromotionIncomeV2Adapter extends BasicAdapter {

	Activity activity;
	private DecimalFormat moneyFormat = new DecimalFormat("0.00");
	/**
	 * Shared across rows; it is only touched from getView on the UI thread.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public PromotionIncomeV2Adapter(Activity activity) {
		this.activity = activity;
	}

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
			view = inflater.inflate(R.layout.item_promotion_income_v2, null);
		}
		final PromotionIncome income = (PromotionIncome) items.get(index);
		// A missing name counts as null, empty or the literal text "null", in which case the
		// numeric username is shown instead; a row with name "null" and username 2048 reads
		// "2048".
		final String name = (income.name == null || income.name.equals("") || income.name.equals("null"))
				? String.valueOf(income.username) : income.name;
		((TextView) view.findViewById(R.id.promotion_income_name)).setText(name);
		// ctime is in seconds.
		((TextView) view.findViewById(R.id.promotion_income_time)).setText(
				dateFormat.format(new Date(income.ctime * 1000)));
		((TextView) view.findViewById(R.id.promotion_income_count)).setText(String.valueOf(income.invite_cnt));
		((TextView) view.findViewById(R.id.promotion_income_money)).setText(moneyFormat.format(income.money));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PromotionIncomeDetailActivity.class);
				// The detail screen receives the income record's id and the same label the row
				// displays.
				intent.putExtra("id", income.id);
				intent.putExtra("name", name);
				activity.startActivity(intent);
			}
		});
		return view;
	}
}

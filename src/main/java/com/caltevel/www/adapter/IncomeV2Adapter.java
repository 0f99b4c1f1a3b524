/*
 * Shows Income entries as rows with a name, a formatted timestamp and a two-decimal amount.
 * Alternate rows get alternating white and light-grey backgrounds. Inflated rows are reused: the
 * first time a row is built, an ItemHolder caching its child views is stored as the view's tag,
 * and later calls read it back.
 */
package com.caltevel.www.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drabeno.contract.DrabenoEntity_I;
import com.caltevel.www.R;
import com.caltevel.www.entity.Income;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IncomeV2Adapter extends BasicAdapter {

	/**
	 * Always prints two decimals, e.g. 12.5 becomes "12.50".
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("0.00");
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Overwritten for every row in getView, so it holds no state between calls.
	 */
	private Date date = new Date();

	public DrabenoEntity_I getEntity(int index) {
		return items.get(index);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return getEntity(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		Income income = (Income) this.getEntity(index);
		ItemHolder itemHolder;
		// A null view means no recycled row is available; otherwise the tag set here is expected
		// to be an ItemHolder.
		if (view == null) {
			view = inflater.inflate(R.layout.income_item_v2, null);
			itemHolder = new ItemHolder(this, view);
			view.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) view.getTag();
		}

		// alternate row backgrounds
		if (index % 2 == 0) {
			itemHolder.background.setBackgroundColor(Color.rgb(255, 255, 255));
		} else {
			itemHolder.background.setBackgroundColor(Color.rgb(246, 246, 246));
		}

		// A null or empty name shows an empty string.
		itemHolder.name.setText(TextUtils.isEmpty(income.name)?"":income.name);
		// ctime holds seconds; multiplying the Long by 1000 happens in long arithmetic, giving
		// milliseconds without overflow.
		date = new Date(Long.valueOf(income.ctime) * 1000);
		itemHolder.time.setText(dateFormat.format(date));
		itemHolder.money.setText(moneyFormat.format(Double.valueOf(income.gotmoney))
				.toString());

		return view;
	}

}

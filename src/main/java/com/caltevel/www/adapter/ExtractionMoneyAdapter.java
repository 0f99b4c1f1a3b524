/*
 * Lists ExtractionMoney records, each row showing a card number, a time and an amount, with row
 * colors alternating by position. Rows are recycled through a MoneyViewHolder kept in the view
 * tag, and the two formatters are fields reused for every bind.
 */
package com.caltevel.www.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.contract.DrabenoEntity_I;
import com.caltevel.www.R;
import com.caltevel.www.entity.ExtractionMoney;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExtractionMoneyAdapter extends BasicAdapter {

	/**
	 * Always two decimals, so 12.5 shows as 12.50 and 3 as 3.00.
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("0.00");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Date date = new Date();
	
	public DrabenoEntity_I getEntity(int positon) {
		return items.get(positon);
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
	public View getView(int i, View view, ViewGroup parent) {
		ExtractionMoney moneyItem = (ExtractionMoney) getEntity(i);
		MoneyViewHolder moneyViewHolder = null;
		if(view == null) {
			view = super.inflater.inflate(R.layout.money_item_layout, null);
			moneyViewHolder = new MoneyViewHolder(this, view);
			view.setTag(moneyViewHolder);
		} else {
			moneyViewHolder = (MoneyViewHolder) view.getTag();
		}
		// Alternate row colors
		if(i%2==0) {
			// Both branches set all three colors because a recycled view may carry the colors of a
			// row of the other parity.
			moneyViewHolder.container.setBackgroundColor(Color.rgb(255, 255, 255));
			moneyViewHolder.amountView.setTextColor(Color.rgb(34, 69, 109));
			moneyViewHolder.labelView.setTextColor(Color.rgb(34, 69, 109));
		} else {
			moneyViewHolder.container.setBackgroundColor(Color.rgb(246, 246, 246));
			moneyViewHolder.amountView.setTextColor(Color.rgb(0, 0, 0));
			moneyViewHolder.labelView.setTextColor(Color.rgb(0, 0, 0));
		}
		String cardNo = moneyItem.card_no;
		// A null or empty card number shows as empty text.
		moneyViewHolder.cardNoView.setText(TextUtils.isEmpty(cardNo)?"":cardNo);
		// Timestamps are in seconds
		Long time = moneyItem.update_time>moneyItem.create_time?moneyItem.update_time:moneyItem.create_time;
		// The later of update and create time is shown; for example create 100 and update 0 give
		// 100, which becomes 100000 ms for Date.
		date = new Date(time*1000);
		moneyViewHolder.timeView.setText(dateFormat.format(date));
		moneyViewHolder.amountView.setText(moneyFormat.format(Double.valueOf(moneyItem.money)).toString());
		return view;
	}
	
	static	class MoneyViewHolder {
		
		final ExtractionMoneyAdapter adapter;
		RelativeLayout container;
		TextView cardNoView;
		TextView timeView;
		TextView amountView;
		TextView labelView;
		/**
		 * All child views are looked up once here, when the row is inflated.
		 */
		public MoneyViewHolder(ExtractionMoneyAdapter adapt, View view) {
			adapter = adapt;
			container = (RelativeLayout) view.findViewById(R.id.money_item_container);
			cardNoView = (TextView) view.findViewById(R.id.card_no);
			timeView = (TextView) view.findViewById(R.id.time);
			amountView = (TextView) view.findViewById(R.id.amount);
			labelView = (TextView) view.findViewById(R.id.tv_label);
		}
	}
}

/*
 * Renders the rows of several income and bill lists through one adapter, with the list kind fixed
 * by the listType given at construction. Each getView call inflates income_item and makes one of
 * its four sections visible. It then fills that section from the entity at the position, cast to
 * the class that listType implies. Types 1–2 read Businesslist, 3–4 and 7 read Bill, and 5–6 read
 * Incomelist. Only types 5–6 attach a click handler, which opens IncomeActivity for the invited
 * user. Row data comes from the inherited items list.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.contract.DrabenoEntity_I;
import com.caltevel.www.R;
import com.caltevel.www.entity.Bill;
import com.caltevel.www.entity.Businesslist;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Incomelist;
import com.caltevel.www.user.IncomeActivity;

import java.util.Date;

public class IncomeAdapter extends BasicAdapter {
	public DrabenoEntity_I getEntity(int index) {
		return items.get(index);
	}

	/**
	 * Picks both the entity class and the row section; a value outside 1–7 matches no branch, so
	 * the row is returned with no section filled.
	 */
	int listType;
	Activity activity;
	public IncomeAdapter(int listType,Activity activity){
		this.listType = listType;
		this.activity = activity;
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
		// The position doubles as the id, so ids follow positions rather than entities.
		return index;
	}

	@Override
	public View getView(int index, View v, ViewGroup parent) {
		// A fresh row is inflated on every call and the recycled view v is ignored, so visibility
		// set for one list type never leaks into another row.
		View view = inflater.inflate(R.layout.income_item, null);
		LinearLayout qb_business = (LinearLayout)view.findViewById(R.id.qb_business);
		LinearLayout qb_income = (LinearLayout)view.findViewById(R.id.qb_income);
		LinearLayout qb_pay = (LinearLayout)view.findViewById(R.id.qb_pay);
		LinearLayout qb_withdraw = (LinearLayout)view.findViewById(R.id.qb_withdraw);

		if(listType == 1 || listType == 2){
			// The cast must match what the list holds for this listType; a Businesslist expected
			// but a Bill stored throws ClassCastException.
			Businesslist bl = (Businesslist)this.getEntity(index);
			qb_business.setVisibility(View.VISIBLE);
			TextView invite_username = (TextView)view.findViewById(R.id.iaib_title);
			TextView invite_nickname = (TextView)view.findViewById(R.id.iaib_nickname);
			TextView trademoney = (TextView)view.findViewById(R.id.iaib_trade_money);
			TextView gotmoney = (TextView)view.findViewById(R.id.iaib_income);
			TextView ctime = (TextView)view.findViewById(R.id.iaib_time);
			invite_username.setText(FieldVal.value(bl.company_name));
			// Falls back to the username when the nickname is empty, e.g. nickname "" and username
			// "abc" shows "abc".
			invite_nickname.setText(FieldVal.value(bl.invite_nickname).equals("")?bl.invite_username:bl.invite_nickname);
			trademoney.setText(bl.trademoney+"");
			gotmoney.setText(bl.gotmoney+"");
			// ctime is in seconds and is widened to long before multiplying, since e.g. 1700000000
			// * 1000 would overflow int arithmetic.
			Date date = new Date((long)bl.ctime*1000L);
			// Date.getMonth is zero-based, hence +1; a March 7th 09:05 time renders as "03/07
			// 09:05" in the device's default time zone.
			ctime.setText(String.format("%02d/%02d %02d:%02d", date.getMonth()+1,date.getDate(),date.getHours(),date.getMinutes()));
		}else if(listType == 5 || listType == 6){
			// Declared final so the click listener below can read it.
			final Incomelist il = (Incomelist)this.getEntity(index);
			qb_income.setVisibility(View.VISIBLE);
			// This is the same view as qb_income, so the whole income section is the click target.
			LinearLayout qb_income_info = (LinearLayout)view.findViewById(R.id.qb_income);
			TextView group_nickname = (TextView) view
					.findViewById(R.id.group_nickname);
			TextView group_money = (TextView) view
					.findViewById(R.id.group_money);
			TextView group_tv = (TextView) view.findViewById(R.id.group_time);
			group_nickname.setText(il.invite_nickname);
			group_money.setText(il.invite_money + "");
			Date date = new Date((long) il.ctime * 1000l);
			group_tv.setText(String.format("%02d/%02d %02d:%02d", date.getMonth() + 1, date.getDate(), date.getHours(),
					date.getMinutes()));
			qb_income_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clicked) {
					Intent intent = new Intent(activity, IncomeActivity.class);
					// Type 5 opens IncomeActivity with type 1 and the merchant-income title, type
					// 6 with type 2 and the personal-income title.
					if(listType == 5){
						intent.putExtra("type",1);
						intent.putExtra("title","从商家收益");
					}else if(listType == 6){
						intent.putExtra("type",2);
						intent.putExtra("title","从个人收益");
					}
					intent.putExtra("invite_uid",il.invite_uid);
					activity.startActivity(intent);
				}
			});
		}else if(listType == 3 || listType == 4){
			Bill bill = (Bill)this.getEntity(index);
			qb_pay.setVisibility(View.VISIBLE);
			TextView tradecode = (TextView)view.findViewById(R.id.iaip_tradcode);
			TextView invite_name = (TextView)view.findViewById(R.id.iaip_name);
			TextView money = (TextView)view.findViewById(R.id.iaip_money);
			TextView tradetype = (TextView)view.findViewById(R.id.iaip_tradetype);
			TextView ctime = (TextView)view.findViewById(R.id.iaip_time);
			tradecode.setText(bill.tradecode+"");
			invite_name.setText(bill.invite_username);
			money.setText(bill.money + "");
			// tradetype 0 shows the bill label; any other value shows the payment label.
			tradetype.setText(bill.tradetype==0?"账单":"付款");
			Date date = new Date((long)bill.ctime*1000L);
			ctime.setText(String.format("%02d/%02d %02d:%02d", date.getMonth()+1,date.getDate(),date.getHours(),date.getMinutes()));
		}else if(listType == 7){
			// Withdrawal rows reuse the Bill entity but show money, notes and typename instead of
			// the trade code and user.
			Bill bill = (Bill)this.getEntity(index);
			qb_withdraw.setVisibility(View.VISIBLE);
			TextView iawi_money = (TextView)view.findViewById(R.id.iawi_money);
			TextView iawi_explain = (TextView)view.findViewById(R.id.iawi_explain);
			TextView iawi_status = (TextView)view.findViewById(R.id.iawi_status);
			TextView iawi_time = (TextView)view.findViewById(R.id.iawi_time);
			iawi_money.setText(bill.money+"");
			iawi_explain.setText(bill.notes+"");
			iawi_status.setText(bill.typename);
			Date date = new Date((long)bill.ctime*1000L);
			iawi_time.setText(String.format("%02d/%02d %02d:%02d", date.getMonth()+1,date.getDate(),date.getHours(),date.getMinutes()));

		}
		return view;
	}

}

/*
 * Binds Partner rows to item_partner views, showing the title and loading the logo when one is
 * given. Like the other list adapters, taps go to BasicAdapter's onClickDataPress with the partner
 * object and its index, and nothing happens if no callback is set.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Partner;

/**
 * Partner rows: logo and title. A tap goes to the screen's OnClickDataPress with the partner.
 */
public class PartnerAdapter extends BasicAdapter {

	Activity activity;

	public PartnerAdapter(Activity activity) {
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
	public View getView(final int index, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_partner, null);
		}
		final Partner partner = (Partner) items.get(index);
		((TextView) view.findViewById(R.id.partner_title)).setText(FieldVal.value(partner.title));
		RemoteImageView logo = (RemoteImageView) view.findViewById(R.id.partner_logo);
		// The logo load is skipped when the address is empty.
		if (!FieldVal.value(partner.logo).equals("")) {
			logo.loadImageWithHandler(partner.logo, false, false, null);
		}
		// Set on every bind so the captured partner and index match what the recycled view now
		// shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickDataPress != null) {
					onClickDataPress.onItemClick(partner, index);
				}
			}
		});
		return view;
	}
}

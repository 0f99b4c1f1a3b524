/*
 * Lists ChatGroup entries, each with a logo loaded by Picasso and the group name shown on a
 * checkbox. A divider appears under every row except the last. Rows are recycled through a
 * GroupHolder stored as the view's tag. Tapping a row's checkbox passes that group and its
 * position to the inherited onClickDataPress callback, which must be set before any tap or the
 * call throws NullPointerException.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.http.HttpUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.ChatGroup;
import com.squareup.picasso.Picasso;

public class MyGroupAdapter extends BasicAdapter {
	/**
	 * Lets the anonymous click listener reach the adapter, since this inside the listener is the
	 * listener itself.
	 */
	MyGroupAdapter self = this;
	private Activity activity;

	public MyGroupAdapter(Activity activity) {
		this.activity = activity;
	}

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
	public View getView(final int index, View view, ViewGroup parent) {
		// Both chatgroup and index are final so the listener created below captures this row's
		// values.
		final ChatGroup chatgroup = (ChatGroup) this.getEntity(index);
		GroupHolder groupHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.small_group_item_v2, null);
			groupHolder = new GroupHolder((MyGroupAdapter) this, view);
			view.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) view.getTag();
		}
		// A null or empty ucg_logo loads the default image URL instead; if loading fails,
		// lite_default_photo is shown.
		Picasso.with(context)
				.load(!TextUtils.isEmpty(chatgroup.ucg_logo) ? chatgroup.ucg_logo
						: HttpUtil
								.buildResourceUrl("/Public/image/default.png"))
				.error(R.drawable.lite_default_photo).into(groupHolder.logoView);
		groupHolder.checkBox.setText(chatgroup.ucg_name);

		// no divider below the last item
		if (index == items.size() - 1) {
			groupHolder.divider.setVisibility(View.GONE);
		}else{
			groupHolder.divider.setVisibility(View.VISIBLE);
		}
		// Each bind installs a new listener, replacing the one captured for whatever row this view
		// showed earlier.
		groupHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyGroupAdapter) self).onClickDataPress.onItemClick(
						chatgroup, index);
			}
		});
		return view;
	}
}

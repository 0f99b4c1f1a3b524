/*
 * Lists chat groups as checkable rows with a logo and tracks which groups are selected. Selection
 * is kept in two places: selectedGroups, keyed by group id, and each group's isSelect flag.
 * GroupCheckListener flips both together. getView reads isSelect to set the checkbox, and
 * getSelectedGroups copies the map values into a new list.
 */
package com.caltevel.www.adapter;

import com.caltevel.www.R;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.http.HttpUtil;
import com.caltevel.www.entity.ChatGroup;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupAdapter extends BasicAdapter {

	Map<Long, ChatGroup> selectedGroups = new HashMap<Long, ChatGroup>();

	public GroupAdapter(Activity activity) {
		this.activity = activity;
	}

	public DrabenoEntity_I getEntity(int position) {
		return this.items.get(position);
	}

	private Activity activity;

	public ArrayList<ChatGroup> getSelectedGroups() {
		ArrayList<ChatGroup> selectedGroups = new ArrayList<ChatGroup>();
		// The result follows HashMap iteration order, not list position. An empty selection yields
		// an empty list.
		for (Long gID : this.selectedGroups.keySet()) {
			selectedGroups.add(this.selectedGroups.get(gID));
		}
		return selectedGroups;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatGroup group = (ChatGroup) this.getEntity(position);
		GroupHolder holder;
		View ret_convertView = convertView;
		if (ret_convertView == null) {
			ret_convertView = inflater.inflate(R.layout.list_group,
					null);
			holder = new GroupHolder(this, ret_convertView);
			ret_convertView.setTag(holder);
		} else {
			holder = (GroupHolder) ret_convertView.getTag();
		}

		// Loads the server default image when ucg_logo is empty. A failed load shows a fixed
		// drawable.
		Picasso.with(this.context)
				.load(!TextUtils.isEmpty(group.ucg_logo) ? group.ucg_logo
						: HttpUtil
								.buildResourceUrl("/Public/image/default.png"))
				.error(2130837691).into(holder.logoView);
		holder.checkBox.setText(group.ucg_name);
		// Only the last row hides its divider.
		if (position == items.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		// 复用的行仍挂着上一条的监听器，先移除再设置选中状态
		holder.checkBox.setOnCheckedChangeListener(null);
		// The checked state comes from isSelect. Because the listener was detached above, this
		// setChecked does not touch the selection map.
		if (group.isSelect == 1) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		holder.checkBox.setOnCheckedChangeListener(new GroupCheckListener(this,
				group, position));

		return ret_convertView;
	}

}

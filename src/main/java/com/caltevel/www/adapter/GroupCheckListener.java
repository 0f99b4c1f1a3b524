/*
 * Toggles a group's selection when its checkbox changes. The new state is decided by the group's
 * membership in the adapter's map, not by isChecked, so the map and isSelect stay paired. The
 * updated group is then handed back to the adapter at its position.
 */
package com.caltevel.www.adapter;

import android.widget.CompoundButton;

import com.caltevel.www.entity.ChatGroup;

class GroupCheckListener implements CompoundButton.OnCheckedChangeListener {
	final GroupAdapter adapter;
	private final ChatGroup group;
	private final int position;

	GroupCheckListener(GroupAdapter adapter, ChatGroup group, int position) {
		this.adapter = adapter;
		this.group = group;
		this.position = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (adapter.selectedGroups.containsKey(group.id)) {
			adapter.selectedGroups.remove(group.id);
			group.isSelect = 0;
		} else {
			adapter.selectedGroups.put(group.id, group);
			group.isSelect = 1;
		}
		adapter.replaceItemNotify(group, position, true);
	}

}

/*
 * Shows group members as avatar cells with a name. It also shows placeholder cells for users with
 * id -1 or -2, each with its own background and an empty-slot tap action. Tapping a member's
 * avatar opens that member's page. In edit mode a delete control appears on members other than
 * selfId, and its tap is forwarded with the user and position. toggleEditMode and setHideActions
 * change how rows are drawn on the next bind.
 */
package com.caltevel.www.adapter;

import com.caltevel.www.R;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.caltevel.www.entity.FieldVal;
import com.squareup.picasso.Picasso;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GroupUserAdapter extends BasicAdapter {

	Activity activity;
	private boolean editMode = false;
	private long selfId = 0l;
	private String displayName = null;
	private boolean hideActions = false;

	public GroupUserAdapter(Activity activity, long selfId) {
		this.activity = activity;
		this.selfId = selfId;
	}

	public DrabenoEntity_I getEntity(int position) {
		return this.items.get(position);
	}

	public void setHideActions(boolean hideActions) {
		this.hideActions = hideActions;
	}

	public void toggleEditMode() {
		editMode = !editMode;
		// Rebinds the rows so delete controls reflect the new mode.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int id) {
		return this.getEntity(id);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a fresh row and holder.
		View itemView = inflater.inflate(R.layout.list_group_user, null);
		UserHolder holder = new UserHolder(this, itemView);
		itemView.setTag(holder);
		User user = (User) this.items.get(position);
		// Positive ids are real members. Other ids are drawn as slot cells.
		if (user.id > 0) {
			holder.nameView.setVisibility(View.VISIBLE);
			// The name comes from friend_notes, then nickname, then username. For example, empty
			// notes and an empty nickname give the username.
			this.displayName = FieldVal.value(user.friend_notes);
			if (TextUtils.isEmpty(displayName)) {
				displayName = (FieldVal.value(user.nickname).equals("") ? FieldVal
						.value(user.username) : user.nickname);
			}
			holder.nameView.setText(displayName);
			Picasso.with(this.context)
					.load(!TextUtils.isEmpty(user.head) ? user.head : HttpUtil
							.buildResourceUrl("/Public/image/default.png"))
					.error(2130837668).into(holder.avatar);
			holder.avatar.setOnClickListener(new AvatarClickListener(this, user));
			holder.avatar.setVisibility(View.VISIBLE);
		} else {
			holder.nameView.setVisibility(View.GONE);
			if (user.id == -1) {
				holder.avatar.setBackgroundResource(2130837934);
			} else if (user.id == -2) {
				holder.avatar.setBackgroundResource(2130837937);
			}
			holder.avatar.setOnClickListener(new EmptySlotClickListener(this,
					user, position));
			// hideActions hides only the placeholder cells. Member avatars stay visible.
			if (hideActions) {
				holder.avatar.setVisibility(View.GONE);
			} else {
				holder.avatar.setVisibility(View.VISIBLE);
			}
		}
		// The delete control shows only in edit mode, only for real members, and not on the user's
		// own cell (selfId).
		if (editMode && user.id > 0 && user.id != selfId) {
			holder.deleteView.setVisibility(View.VISIBLE);
		} else {
			holder.deleteView.setVisibility(View.GONE);
		}
		holder.deleteView.setOnClickListener(new DeleteUserClickListener(this,
				user, position));
		return itemView;

	}

}

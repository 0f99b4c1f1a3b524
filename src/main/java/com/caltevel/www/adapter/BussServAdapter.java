/*
 * Shows a list of Contacts as rows from the dynamic_userinfo layout, each with avatar, sex icon,
 * display name, username and shout text, and passes taps on the row container to the
 * OnClickDataPress set on the base adapter. Views are recycled through a ViewHolder kept in the
 * row's tag, so the findViewById lookups run only when a row is first inflated.
 */
package com.caltevel.www.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.http.HttpUtil;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.R;
import com.caltevel.www.entity.Contacts;
import com.caltevel.www.entity.FieldVal;
import com.squareup.picasso.Picasso;

public class BussServAdapter extends BasicAdapter {
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Contacts item = (Contacts) getItem(i);
		if (convertView == null) {
			convertView = super.inflater.inflate(R.layout.dynamic_userinfo, null);
			holder = new ViewHolder(this);
			holder.avatarView = (RemoteImageView) convertView.findViewById(R.id.user_avatar);
			holder.sexIcon = (ImageView) convertView.findViewById(R.id.sex_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
			holder.usernameView = (TextView) convertView.findViewById(R.id.userhao);
			holder.shoutView = (TextView) convertView.findViewById(R.id.user_shout);
			// These visibilities are the same for every row, so they are set once at inflation and
			// survive recycling.
			convertView.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.attention_button).setVisibility(View.GONE);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.item_ctn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty head falls back to a default image URL built by HttpUtil, and a failed load
		// shows default_portrait.
		String tu=TextUtils.isEmpty(item.head)?HttpUtil.buildResourceUrl("/Public/image/default.png"):item.head;
		Picasso.with(context).load(tu)
				.error(R.drawable.default_portrait).into(holder.avatarView);
		// Prefer notes, then nickname, then username
		holder.nameView.setText(FieldVal.value(item.notes).equals("")?FieldVal.value(item.nickname).equals("")?FieldVal.value(item.username):item.nickname:item.notes);
		// Sex 1 shows the female icon, 2 the male icon, and any other value hides it; the explicit
		// GONE is needed because a recycled row may still show the previous row's icon.
		int sex = item.sex;
		if (sex == 1) {
			holder.sexIcon.setVisibility(View.VISIBLE);
			holder.sexIcon.setBackgroundResource(R.drawable.female);
		} else if (sex == 2) {
			holder.sexIcon.setVisibility(View.VISIBLE);
			holder.sexIcon.setBackgroundResource(R.drawable.male);
		} else {
			holder.sexIcon.setVisibility(View.GONE);
		}
		holder.usernameView.setText(FieldVal.value(item.username));
		// An empty shout or the literal text "null" in any case shows as "0".
		holder.shoutView.setText(TextUtils.isEmpty(item.shout) ||item.shout.equalsIgnoreCase("null")  ? "0" : item.shout);
		holder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A new listener is made on each bind so it captures this row's item and index;
				// onClickDataPress must be set before the first tap.
				onClickDataPress.onItemClick(item, i);
			}
		});
		return convertView;
	}
	
	static class ViewHolder {
		final BussServAdapter adapter;
		RemoteImageView avatarView;
		ImageView sexIcon;
		TextView nameView;
		TextView usernameView;
		TextView shoutView;
		RelativeLayout container;
		ViewHolder(BussServAdapter adapt) {
			adapter = adapt;
		}
	}
}

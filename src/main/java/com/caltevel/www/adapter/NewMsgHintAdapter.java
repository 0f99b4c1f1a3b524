/*
 * Binds NearHintMsg hints to rows showing the nickname, using the inflater inherited from
 * BasicAdapter. The tap handler records the row index on the hint itself before sending it to
 * NearDetailActiviy for a result, so the list screen can locate that row when the result comes
 * back.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.NearHintMsg;
import com.caltevel.www.user.post.NearDetailActiviy;

/**
 * Like/comment hints on the user's posts: who it was. A tap opens the post (request 10001); the
 * hint carries its row so the screen can drop it when the reply is done.
 */
public class NewMsgHintAdapter extends BasicAdapter {

	Activity activity;

	public NewMsgHintAdapter(Activity activity) {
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
			view = inflater.inflate(R.layout.item_new_msg_hint, null);
		}
		final NearHintMsg msg = (NearHintMsg) items.get(index);
		((TextView) view.findViewById(R.id.new_msg_hint_nickname)).setText(FieldVal.value(msg.nickname));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is written into the hint object held in items, not into a copy, so the
				// entry in the list also carries it.
				msg.position = index;
				Intent intent = new Intent(activity, NearDetailActiviy.class);
				intent.putExtra("nearHintMsg", msg);
				// 10001 is the request code the hosting activity has to match when the detail
				// screen returns.
				activity.startActivityForResult(intent, 10001);
			}
		});
		return view;
	}
}

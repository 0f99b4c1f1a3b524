/*
 * Binds the NearMsg entries in BasicAdapter's items list to list_nearby rows, caching each row's
 * views in a Holder so recycled rows skip the lookups. The same data is drawn two ways, chosen by
 * detailMode. In wall mode a row shows the post text and an optional attachment picture. In detail
 * mode row 0 is the post and later rows are built by commentText with a clickable name. Taps reach
 * the adapter only after setListView is called, which turns a tapped post into a NearHintMsg for
 * NearDetailActiviy.
 */
package com.caltevel.www.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.NearHintMsg;
import com.caltevel.www.entity.NearMsg;
import com.caltevel.www.user.post.MyPostMsg;
import com.caltevel.www.user.post.NearDetailActiviy;
import com.drabeno.util.ClickSpanUtil;
import com.drabeno.widget.MyListView;
import com.drabeno.widget.RemoteImageView;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Nearby posts. On a wall every row is a post and tapping one opens its detail, replying to its
 * author; in detail mode the first row is the post and the rows after it are its comments, each
 * shown as "回复 name：text" with the name opening that user's posts.
 */
public class NearbyAdapter extends BasicAdapter {

	/** Click and look of a clickable name inside a row's text (see ClickSpanUtil). */
	public interface OnTextViewClickListener {
		void clickTextView();

		void setStyle(TextPaint ds);
	}

	private Activity activity;
	/**
	 * Starts false, so rows draw as wall posts; setDetailMode refreshes the list so visible rows
	 * are rebound in the other form.
	 */
	private boolean detailMode = false;
	private MyListView listView;

	public NearbyAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setDetailMode(boolean detailMode) {
		this.detailMode = detailMode;
		notifyDataSetChanged();
	}

	/** Outside detail mode, a tap on a post of the list opens the post's detail. */
	public void setListView(MyListView listView) {
		this.listView = listView;
		// Replaces any item-click listener the list already has. detailMode is read at tap time,
		// so later mode changes need no new listener.
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's own header rows carry no post.
				Object item = parent.getItemAtPosition(position);
				// The item comes from the list's own adapter rather than items.get(position),
				// because position also counts header rows; those give a non-NearMsg item and are
				// ignored.
				if (detailMode || !(item instanceof NearMsg)) {
					return;
				}
				NearMsg msg = (NearMsg) item;
				// Only the post id (as nid), its author's uid and nickname travel to the detail
				// screen, under the same "nearHintMsg" key NewMsgHintAdapter uses.
				NearHintMsg hintMsg = new NearHintMsg();
				hintMsg.nid = msg.id;
				hintMsg.uid = msg.uid;
				hintMsg.nickname = msg.nickname;
				activity.startActivity(new Intent(activity, NearDetailActiviy.class).putExtra("nearHintMsg", hintMsg));
			}
		});
	}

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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every entry must be a NearMsg; any other type fails with ClassCastException here.
		final NearMsg msg = (NearMsg) items.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_nearby, parent, false);
			holder = new Holder();
			holder.head = (RemoteImageView) convertView.findViewById(R.id.iv_head);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_near_content);
			holder.image = (RemoteImageView) convertView.findViewById(R.id.iv_near_img);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.head.setImageUrl(FieldVal.value(msg.head));
		holder.nickname.setText(FieldVal.value(msg.nickname));
		// ctime is in seconds and is multiplied by 1000L so the product is a long of milliseconds;
		// 90 becomes 90000. The formatter uses the device's default time zone.
		holder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(msg.ctime * 1000L)));

		// In detail mode every row after the first is a comment on the post.
		if (detailMode && position > 0) {
			holder.content.setText(commentText(msg));
			// A ClickableSpan gets taps only with LinkMovementMethod set; the other branch sets it
			// back to null because a recycled view may still carry it from a comment row.
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());
			// Hidden explicitly because a recycled view may have shown a post's picture.
			holder.image.setVisibility(View.GONE);
		} else {
			holder.content.setText(FieldVal.value(msg.content));
			holder.content.setMovementMethod(null);
			String attachment = FieldVal.value(msg.attachment);
			// An empty attachment means no picture; the image view is hidden rather than left
			// showing a recycled row's picture.
			if (attachment.equals("")) {
				holder.image.setVisibility(View.GONE);
			} else {
				// Stored URL-encoded, as on the profile's photo grid; kept as is when it cannot
				// be decoded.
				try {
					attachment = URLDecoder.decode(attachment, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageUrl(attachment);
			}
		}
		return convertView;
	}

	/** "回复 name：text", the name clickable when the comment replies to someone. */
	private CharSequence commentText(final NearMsg msg) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		// The "回复 name：" prefix appears only when to_uid is positive and a nickname is present;
		// otherwise the comment is just its content.
		if (msg.to_uid > 0 && !TextUtils.isEmpty(FieldVal.value(msg.to_nickname))) {
			text.append("回复 ");
			// The span starts after the prefix so only the name is clickable: "回复 " is 3
			// characters, so the name "Ann" spans 3 to 6. SPAN_EXCLUSIVE_EXCLUSIVE keeps the "："
			// appended next outside the span.
			int start = text.length();
			text.append(FieldVal.value(msg.to_nickname));
			text.setSpan(new ClickSpanUtil(new OnTextViewClickListener() {
				@Override
				public void clickTextView() {
					// Opens MyPostMsg for the user being replied to, passing that user's id as
					// "fromUid".
					activity.startActivity(new Intent(activity, MyPostMsg.class).putExtra("fromUid", msg.to_uid));
				}

				@Override
				public void setStyle(TextPaint ds) {
					ds.setColor(0xff4a6ea9); // 蓝色昵称
					ds.setUnderlineText(false);
				}
			}), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.append("：");
		}
		text.append(FieldVal.value(msg.content));
		return text;
	}

	private static class Holder {
		RemoteImageView head;
		TextView nickname;
		TextView time;
		TextView content;
		RemoteImageView image;
	}
}

/*
 * Shows the details of one participant passed as the serializable "Joiner" extra: head image, sex
 * icon, names, phone and content. The chat button opens a one-to-one chat with that participant,
 * and tapping the phone row opens the dialer with the number.
 */
package com.caltevel.www.nearby;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.widget.RemoteImageView;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Joiner;
import com.caltevel.www.widget.HeadShow;
import com.squareup.picasso.Picasso;
import com.tencent.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;

public class BaomingInfoActivity extends DrabenoActivity implements OnClickListener{

	private Button chatButton;
	private RemoteImageView headImage;
	private TextView username;
	private TextView nickname;
	private TextView intro;
	private Joiner joiner;
	private ImageView sexImage;
	private TextView phoneText;
	private TextView phoneBook;
	private LinearLayout phoneLayout;

	private void initViews() {
		findViewById(R.id.title_top_right).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.drabeno_title_is);
		title.setText("详细信息");
		Button button1 = (Button) findViewById(R.id.title_top_left);
		button1.setBackgroundResource(R.drawable.back_green);
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		chatButton = (Button) findViewById(R.id.user_chat);
		headImage = (RemoteImageView) findViewById(R.id.user_head);
		nickname = (TextView) findViewById(R.id.user_homname);
		username = (TextView) findViewById(R.id.user_name);
		intro = (TextView) findViewById(R.id.user_intro);
		phoneText = (TextView) findViewById(R.id.user_phone);
		sexImage = (ImageView) findViewById(R.id.user_sex);
		phoneLayout = (LinearLayout) findViewById(R.id.baoming_lin_2);
		phoneBook = (TextView) findViewById(R.id.user_telebook);
		
		phoneLayout.setOnClickListener(this);
		headImage.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		
		// Without a Joiner extra the views keep their layout contents; the listeners are attached
		// above it either way.
		if (joiner == null)
			return;
		
		// Picasso and HeadShow.showHead both write into headImage.
		Picasso.with(this).load(joiner.head).into(headImage);
		HeadShow.showHead(joiner.id, FieldVal.value(joiner.head), headImage, 2, this);
		// sex 2 and 1 choose one of two icons; any other value hides the icon.
		if (joiner.sex == 2) {
			sexImage.setImageResource(R.drawable.sedai_nv);
		} else if (joiner.sex == 1) {
			sexImage.setImageResource(R.drawable.sedai_nan);
		} else {
			sexImage.setVisibility(View.GONE);
		}
		nickname.setText(FieldVal.value(joiner.nickname));
		username.setText(FieldVal.value(joiner.username));
		// Shows a fixed text, not a field of joiner.
		intro.setText(FieldVal.value("暂无签名"));
		phoneText.setText(FieldVal.value(joiner.phone));
		phoneBook.setText(FieldVal.value(joiner.content));
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoming_info);
		Intent intent = getIntent();
		if (intent != null) {
			joiner = (Joiner) intent.getSerializableExtra("Joiner");
		}
		initViews();
	}

	/**
	 * headImage also sends clicks here but has no case, so they fall to default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_chat:
			Intent intent = new Intent(BaomingInfoActivity.this,ChatActivity.class);
			// ChatActivity receives the participant id as a string, with the nickname, the head
			// and the C2C conversation type.
			intent.putExtra("identify", String.valueOf(joiner.id));
			intent.putExtra("username", joiner.nickname);
			intent.putExtra("head",joiner.head);
			intent.putExtra("type",TIMConversationType.C2C);
			startActivity(intent);
			break;
		case R.id.baoming_lin_2:
			String phone = FieldVal.value(joiner.phone);
			// An empty phone value makes the tap do nothing.
			if(!TextUtils.isEmpty(phone)){
				// ACTION_DIAL only fills the dialer with the number; the user still places the
				// call.
				Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent2);
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Shows one message passed in through the "news" serializable extra: its title, a relative time
 * and its HTML body in a WebView with a style block placed in front of it. The toolbar back button
 * finishes the activity. The contact button shows a loading dialog, asks SystemManager for
 * configuration in the background, then opens ContactsActivity with the returned list under
 * "config". onCreate reads the extra before initViews, because every view is filled from news.
 */
package com.caltevel.www.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.service.managers.SystemManager;
import com.drabeno.util.DateUtil;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.News;
import com.caltevel.www.utils.CUtil;

import java.util.ArrayList;

public class SystemMessageDetailActivity extends DrabenoActivity implements
		OnClickListener {
	private Button contactButton;
	private Button backButton;

	private TextView titleView, timeView;
	private WebView contentView;

	private News news = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_system_message_detail);
		Intent in = getIntent();
		if (in.getExtras() != null) {
			news = (News) in.getExtras().getSerializable("news");
		}
		// With no extras or no "news" entry, an empty News is used so initViews still has an
		// object to read fields from.
		if (news == null) {
			news = new News();
		}
		initViews();
	}

	private void initViews() {
		contactButton = (Button) findViewById(R.id.id_toolbar_bb);
		contactButton.setText("联系我们");
		contactButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				DrabenoAlertDialog.loadDialog(SystemMessageDetailActivity.this);
				SystemManager.getInstance().configuration(
						new OnAsynGetListListener() {

							@Override
							public void OnGetListDone(
									ArrayList<DrabenoEntity_I> plist) {
								// The dialog is closed in both the success and failure callbacks
								// so the loading indicator never stays on screen.
								DrabenoAlertDialog.closeDialog();
								Intent intent = new Intent(
										SystemMessageDetailActivity.this,
										ContactsActivity.class);
								Bundle cbundle = new Bundle();
								cbundle.putSerializable("config",
										plist);
								intent.putExtras(cbundle);

								
								startActivity(intent);

							}

							@Override
							public void OnAsynRequestFail(String code,
									String msg) {
								DrabenoAlertDialog.closeDialog();

								// A failure with a null or empty message closes the dialog without
								// showing a toast.
								if (TextUtils.isEmpty(msg))
									return;

								Toast(msg);
							}
						});
			}
		});

		backButton = (Button) this.findViewById(R.id.id_toolbar_back);
		backButton.setBackgroundResource(R.drawable.back);
		backButton.setOnClickListener(this);

		// title

		((TextView) this.findViewById(R.id.id_toolbar_title))
				.setText(getResources().getString(R.string.notificationdetail));

		titleView = (TextView) this.findViewById(R.id.id_title);
		timeView = (TextView) this.findViewById(R.id.id_time);

		titleView.setText(FieldVal.value(news.title));
		// The 1000L literal makes the multiplication long arithmetic, turning ctime from seconds
		// into milliseconds without int overflow.
		timeView.setText((DateUtil.toRelativeTime(1000L * news.ctime)));

		contentView = (WebView) this.findViewById(R.id.id_messagecontent);

		// Font size and line height are converted from dip to pixels so text scales with screen
		// density. The img rule keeps pictures within the WebView width.
		String style = "<style> *{font-size:"
				+ CUtil.dip2px(this, 7.0f)
				+ "px;line-height:"
				+ CUtil.dip2px(this, 10.0f)
				+ "px;color:#323232;} p,span{color:#323232;} img{max-width:100%;}</style>";

		contentView.getSettings().setJavaScriptEnabled(true);
		contentView.setBackgroundColor(getResources().getColor(R.color.noaddview_item));
		contentView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

		contentView.loadDataWithBaseURL(null,
				style + FieldVal.value(news.content), "text/html", "utf-8",
				null);
	}

	@Override
	public void onClick(View view) {

		// Only the back button uses this listener; the contact button has its own anonymous one.
		switch (view.getId()) {
		case R.id.id_toolbar_back:
			finish();
			break;
		}
	}
}

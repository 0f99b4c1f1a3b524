/*
 * Paged income list whose request is chosen by an integer "type" passed in the launching intent.
 * onCreate reads type, isbusiness, invite_uid and title, then initViews shows the header panel for
 * the type's pair (1–2, 3–4 or 5–6), wires pull-to-refresh and load-more, and starts the first
 * load under a loading dialog. loadData picks the AccountManager call for the type and sends each
 * reply to onDataLoaded or onRequestError. Those callbacks share the page counter with the list
 * listeners: refresh resets it to 1, load-more increments it, and a failure steps it back.
 */
package com.caltevel.www.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.service.managers.AccountManager;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.IncomeAdapter;

import java.util.ArrayList;

public class IncomeActivity extends DrabenoActivity implements OnClickListener {
	private IncomeActivity self = this;
	private Button backButton;
	private Button rightButton;
	private LinearLayout layoutType12;
	private LinearLayout layoutType56;
	private LinearLayout layoutType34;
	/**
	 * Current 1-based page, read by loadData for the request and by onDataLoaded to tell a first
	 * page from an appended one.
	 */
	int page = 1;
	/**
	 * Sent as the page size; a reply with fewer rows than this is treated as the last page.
	 */
	int pageSize = 20;
	MyListView listView;
	private int type;
	private int isBusiness;
	private long inviteUid;
	private String title;
	private IncomeAdapter adapter;

	/**
	 * Undoes the load-more increment but keeps page at 1 or more, and puts the footer back to
	 * status 1. Only status "-1" gets a toast; other failures end with just the dialog closing.
	 */
	final void onRequestError(String statusCode, String sErrorMsg) {
		if (page > 1) page -= 1;
		listView.onRefreshComplete();
		listView.setFooterStatus(1);
		if (statusCode.equals("-1")) {
			self.Toast(sErrorMsg);
		}

		DrabenoAlertDialog.closeDialog();
	}

	/**
	 * On page 1 the old rows are cleared only when the reply has rows, so a refresh that returns
	 * nothing keeps the previous list. With pageSize 20, a 20-row reply leaves the footer at
	 * status 1 for more loading, while a 7-row reply shows the end-of-list message.
	 */
	final void onDataLoaded(ArrayList<DrabenoEntity_I> arrayList) {
		int nLength = arrayList.size();

		if (page == 1) {
			if (nLength > 0)
				adapter.clearItems();
			listView.onRefreshComplete();
		}
		if (nLength >= pageSize) {
			listView.setFooterStatus(1);
		} else if (nLength < pageSize) {
			listView.updateFooter(-1,
					"快来和好友参与活动赚取佣金吧^_^");
		}
		adapter.addItems(arrayList, false);
		DrabenoAlertDialog.closeDialog();
	}

	private void initViews() {

		// 初始化头部右边按钮
		rightButton = (Button) self.findViewById(R.id.right_btn);
		rightButton.setVisibility(View.GONE);// 设置右边按钮不可见
		// 初始化返回按钮
		backButton = (Button) self.findViewById(R.id.back_btn);
		backButton.setBackgroundResource(R.drawable.back_selector);
		backButton.setOnClickListener(this);

		TextView titleTv = (TextView) this
				.findViewById(R.id.main_title_layout_title);
		titleTv.setText(this.title);

		layoutType12 = (LinearLayout) this.findViewById(R.id.layout_type12);
		layoutType56 = (LinearLayout) this.findViewById(R.id.layout_type56);
		layoutType34 = (LinearLayout) this.findViewById(R.id.layout_type34);
		// Only the summary panel matching the current type is made visible; any other type leaves
		// all three panels as the layout defines them.
		switch (type) {
		case 1:
		case 2:
			layoutType12.setVisibility(View.VISIBLE);
			break;
		case 3:
		case 4:
			layoutType34.setVisibility(View.VISIBLE);
			break;
		case 5:
		case 6:
			layoutType56.setVisibility(View.VISIBLE);
			break;
		}
		listView = (MyListView) findViewById(R.id.listview_income);
		adapter = new IncomeAdapter(type, self);
		listView.setAdapter(adapter);
		// Status 2 is set before the first load; the callbacks later replace it with 1 or with the
		// end-of-list message.
		listView.setFooterStatus(2);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts from page 1, so onDataLoaded clears the existing rows when the
				// new reply has any.
				page = 1;
				loadData();
			}
		});

		listView.setOnMoreListener(new MyListView.OnMoreListener() {
			@Override
			public void onListScroll(int first, int second, int third,
					int fourth) {
			}

			@Override
			public void onLoadMore() {
				// The page advances before the request is sent; a failed request rolls it back so
				// that retrying load-more requests the same page again.
				page++;
				listView.setFooterStatus(0);
				loadData();
			}
		});
		// Only the initial load opens the blocking dialog; refresh and load-more use the list's
		// own indicators, though the callbacks still call closeDialog.
		DrabenoAlertDialog.loadDialog(this);
		loadData();
	}

	public void loadData() {
		if (type == 1 || type == 2) {
			// Types 1 and 2 share the invite-income call, filtered by inviteUid, and differ only
			// in the flag: 0 for type 1, 1 for type 2.
			AccountManager.getInstance().getInviteIncomeList(page, pageSize, (type == 1) ? 0 : 1,
					inviteUid, new OnAsynGetListListener() {
						@Override
						public void OnAsynRequestFail(String statusCode,
								String sErrorMsg) {
							onRequestError(statusCode, sErrorMsg);
						}

						@Override
						public void OnGetListDone(
								ArrayList<DrabenoEntity_I> arrayList) {
							onDataLoaded(arrayList);
						}
					});
		} else if (type == 3) {
			// Type 3 passes the id of the user field inherited from DrabenoActivity; type 4 makes
			// the same call with -1 instead.
			AccountManager.getInstance().getIncomeList(page, pageSize, user.id,
					new OnAsynGetListListener() {
						@Override
						public void OnAsynRequestFail(String statusCode,
								String sErrorMsg) {
							onRequestError(statusCode, sErrorMsg);
						}

						@Override
						public void OnGetListDone(
								ArrayList<DrabenoEntity_I> arrayList) {
							onDataLoaded(arrayList);
						}
					});
		} else if (type == 4) {
			AccountManager.getInstance().getIncomeList(page, pageSize, -1L,
					new OnAsynGetListListener() {
						@Override
						public void OnAsynRequestFail(String statusCode,
								String sErrorMsg) {
							onRequestError(statusCode, sErrorMsg);
						}

						@Override
						public void OnGetListDone(
								ArrayList<DrabenoEntity_I> arrayList) {
							onDataLoaded(arrayList);
						}
					});
		} else if (type == 5 || type == 6) {
			// Types 5 and 6 make an identical request, with the isbusiness value from the intent
			// as the third argument.
			AccountManager.getInstance().getIncomeList(page, pageSize, isBusiness,
					new OnAsynGetListListener() {
						@Override
						public void OnAsynRequestFail(String statusCode,
								String sErrorMsg) {
							onRequestError(statusCode, sErrorMsg);
						}

						@Override
						public void OnGetListDone(
								ArrayList<DrabenoEntity_I> arrayList) {
							onDataLoaded(arrayList);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);

		Intent intent = self.getIntent();
		// Missing extras fall back to type 1, isbusiness 0 and invite_uid 0; title is null when
		// absent.
		type = intent.getIntExtra("type", 1);
		this.isBusiness = intent.hasExtra("isbusiness") ? intent.getIntExtra(
				"isbusiness", 0) : 0;
		this.inviteUid = intent.hasExtra("invite_uid") ? intent.getLongExtra(
				"invite_uid", 0) : 0;
		title = intent.getStringExtra("title");
		// Runs after the extras are read because initViews uses type and title and starts the
		// first load.
		initViews();

	}

}

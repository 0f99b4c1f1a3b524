/*
 * Paged list of keyword purchase records loaded through KeywordManager. onCreate binds the views
 * and then calls loadData for page 1. Later pages come from the list's load-more callback, which
 * increments page before calling loadData. Each request opens the loading dialog, and both
 * callbacks close it.
 */
package com.caltevel.www.user;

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
import com.drabeno.service.managers.KeywordManager;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.KeywordHistoryAdapter;

import java.util.ArrayList;

/**
 * 关键词购买记录
 */
public class KeywordHistoryActivity extends DrabenoActivity implements
		OnClickListener {
	private Button backButton;
	MyListView listView;
	private LinearLayout listLayout;
	KeywordHistoryAdapter adapter;
	TextView emptyView;
	//请求数据第一页
	int page = 1;

	private void initViews() {
		TextView titleTextView = (TextView) findViewById(R.id.main_title_layout_title);
		titleTextView.setText("关键词购买记录");
		this.findViewById(R.id.right_btn).setVisibility(View.GONE);
		this.backButton = (Button) findViewById(R.id.back_btn);
		backButton.setBackgroundResource(R.drawable.back_selector);
		backButton.setOnClickListener(this);

		emptyView = (TextView) this.findViewById(R.id.keyword_history_tv_empty);
		listLayout = (LinearLayout) findViewById(R.id.keyword_history_layout_list);
		listView = (MyListView) this.findViewById(R.id.keyword_history_listview);
		adapter = new KeywordHistoryAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnMoreListener(new MyListView.OnMoreListener() {

			@Override
			public void onListScroll(int first, int second, int third,
					int fourth) {

			}

			@Override
			public void onLoadMore() {
				// The page advances before the request; a failure rolls it back, so the next
				// load-more requests that page again.
				page = page + 1;
				listView.setFooterStatus(0);
				loadData();
			}
		});

	}

	/**
	 * Requests the page held in page; each successful reply goes to adapter.addItems, and no path
	 * in this screen clears the adapter.
	 */
	final void loadData() {
		DrabenoAlertDialog.loadDialog(this);
		KeywordManager.getInstance().getKeywordHistory(page, new OnAsynGetListListener() {

			@Override
			public void OnAsynRequestFail(String error, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				// A failure on page 1 shows the server's message; on later pages it is reported as
				// no more data, whatever the cause.
				if (page == 1) {
					KeywordHistoryActivity.this.Toast(errorMsg);
				} else {
					KeywordHistoryActivity.this.Toast("已无更多数据");
				}
				// Rolls back the load-more increment so a retry asks for the same page; page 1 is
				// left unchanged.
				if (page > 1) page--;
				listView.onRefreshComplete();
				listView.setFooterStatus(1);
			}

			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> arrayList) {
				DrabenoAlertDialog.closeDialog();
				// An empty first page swaps the list for the empty-state text; an empty later page
				// changes nothing visible except the footer.
				if (page == 1 && arrayList.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				listView.setFooterStatus(1);
				adapter.addItems(arrayList, false);
				adapter.notifyDataSetChanged();
			}
		});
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
		this.setContentView(R.layout.activity_keyword_history);
		this.initViews();
		// Runs after initViews because the callbacks use listView, adapter and emptyView.
		this.loadData();
	}
}

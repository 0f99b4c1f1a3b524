/*
 * Lists one person's nearby posts in a pull-to-refresh list that pages through
 * api/Nearby/getUserPosts. onCreate picks the uid: the "fromUid" extra, else the logged-in user's
 * id, else 0. It wires refresh to reset page to 1 and load-more to fetch the next page, then opens
 * the loading dialog and loads page 1. loadData posts uid, page and PAGE_SIZE; a good reply
 * replaces the list on page 1 or appends to it, and page only advances when rows came back. Every
 * path ends in done, which closes the dialog and the refresh state.
 */
package com.caltevel.www.user.post;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.PageList;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.NearbyAdapter;
import com.caltevel.www.entity.NearMsg;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The nearby messages one person published, newest first, 15 a page: "fromUid" when it is someone
 * else's wall, otherwise the user's own ("我的发布").
 */
public class MyPostMsg extends DrabenoActivity {
	static final int PAGE_SIZE = 15;
	MyListView listView;
	NearbyAdapter adapter;
	long uid;
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post_msg);
		// 0 when nobody is logged in; the own-posts title is then chosen whenever fromUid is
		// absent or also 0.
		long me = user != null ? user.id : 0;
		uid = getIntent().getLongExtra("fromUid", me);
		((TextView) findViewById(R.id.main_title_layout_title)).setText(getResources().getString(
				uid == me ? R.string.my_post_title : R.string.his_post_title));
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (MyListView) findViewById(R.id.my_post_list);
		adapter = new NearbyAdapter(this);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new com.drabeno.widget.MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting page makes the next successful reply clear the adapter before its rows
				// are added.
				page = 1;
				loadData();
			}
		});
		listView.setOnMoreListener(new com.drabeno.widget.MyListView.OnMoreListener() {
			@Override
			public void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount, int lastVisiblePosition) {
			}

			@Override
			public void onLoadMore() {
				// Asks for the current page, which loadData advanced after the last non-empty
				// reply; an empty reply leaves page unchanged, so the same page is asked for
				// again.
				loadData();
			}
		});
		DrabenoAlertDialog.loadDialog(this);
		loadData();
	}

	void loadData() {
		if (!NetUtil.isNetworkAvailable()) {
			done(DrabenoApplication.getContext().getString(R.string.err_no_network));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("page", page);
		params.put("pageSize", PAGE_SIZE);
		HttpUtil.postWithAuth("api/Nearby/getUserPosts", true, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Response r = new Response(new String(body));
				try {
					JSONObject res = r.getJSONObject();
					if (res.getInt("state") != 1) {
						done(res.getString("msg"));
						return;
					}
					PageList list = new PageList();
					JSONArray data = res.optJSONArray("data");
					// A missing "data" array is read as an empty page.
					for (int i = 0; data != null && i < data.length(); i++) {
						list.add(new NearMsg(data.getJSONObject(i)));
					}
					if (page == 1) {
						adapter.clearItems();
					}
					if (list.size() > 0) {
						adapter.addItems(list, false);
						page++;
					}
					// Fewer rows than PAGE_SIZE, e.g. 7 of 15, sets footer status 1; a full page
					// of 15 sets 99.
					listView.setFooterStatus(list.size() < PAGE_SIZE ? 1 : 99);
					done(null);
				} catch (Exception e) {
					done(DrabenoApplication.getContext().getString(R.string.err_connect));
				} finally {
					// Runs whether parsing succeeded, failed or returned early on a bad state.
					r.release();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				done(DrabenoApplication.getContext().getString(R.string.err_connect));
			}
		});
	}

	void done(String error) {
		// Replies can arrive after the screen started closing; the views are then left alone.
		if (isFinishing()) {
			return;
		}
		DrabenoAlertDialog.closeDialog();
		listView.onRefreshComplete();
		if (error != null) {
			Toast(error);
		}
	}
}

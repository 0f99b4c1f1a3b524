/*
 * Shows a paged list of nearby posts fetched from the server for the stored location, plus a bar
 * counting new messages. onCreateView wires pull-to-refresh, load-more and a content-changed
 * broadcast to loadData. Refresh and the broadcast first reset page to 1. loadData posts the
 * location and page, and its callback clears the adapter on page 1, appends the rows, advances
 * page and sets the footer. done then ends the refresh and toggles the empty view. The static
 * instance from getInstance is dropped in onDestroyView, so the next getInstance builds a fresh
 * fragment.
 */
package com.caltevel.www.nearby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltevel.www.BaseFragment;
import com.caltevel.www.R;
import com.caltevel.www.adapter.NearbyAdapter;
import com.caltevel.www.entity.NearMsg;
import com.caltevel.www.user.post.NewMsgHintActivity;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.PageList;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.MyListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The nearby tab: the posts whose range reaches the user's last known place (prefs long, lat),
 * newest first, 15 a page, with an empty view when there are none; and a bar with the count of
 * new likes and comments that opens their list. The list is read again when a post was published
 * (msg_nearyby_content_changed).
 */
public class NearbyFramgent extends BaseFragment {
	/**
	 * Sent as pageSize and compared with each page's row count to decide whether more rows may
	 * follow.
	 */
	static final int PAGE_SIZE = 15;

	/**
	 * Shared fragment returned by getInstance; it is cleared in onDestroyView.
	 */
	private static NearbyFramgent instance;

	View rootView;
	MyListView listView;
	NearbyAdapter adapter;
	View emptyView;
	TextView newMsgBar;
	/**
	 * Kept apart from the bar so that a count set before the view exists is still shown when
	 * onCreateView runs.
	 */
	int newMsgCount;
	/**
	 * Next page to request: reset to 1 for a refresh and advanced only after a page that brought
	 * rows.
	 */
	int page = 1;

	public static NearbyFramgent getInstance() {
		if (instance == null) {
			instance = new NearbyFramgent();
		}
		return instance;
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The reload's callbacks touch views, so a broadcast arriving while detached is
			// ignored.
			if (getActivity() != null) {
				page = 1;
				loadData();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.framgent_nearby, null);
		emptyView = rootView.findViewById(R.id.layout_empty_post_nearby);
		newMsgBar = (TextView) rootView.findViewById(R.id.tv_near_new_msg);
		newMsgBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is zeroed before the list opens, so the bar is hidden on return.
				showNewMsgCount(0);
				startActivity(new Intent(getActivity(), NewMsgHintActivity.class));
			}
		});
		showNewMsgCount(newMsgCount);
		listView = (MyListView) rootView.findViewById(R.id.ll_list_nearby);
		adapter = new NearbyAdapter(getActivity());
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new com.drabeno.widget.MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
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
				loadData();
			}
		});
		// Registered on every view creation and unregistered in onDestroyView, so each view has
		// exactly one registration.
		getActivity().registerReceiver(receiver, new IntentFilter("msg_nearyby_content_changed"));
		page = 1;
		loadData();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Any failure to unregister is swallowed so the rest of the teardown still runs.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		// With the bar gone, showNewMsgCount only stores the count until the next onCreateView
		// shows it.
		newMsgBar = null;
		instance = null;
		super.onDestroyView();
	}

	/** The count of new likes and comments on the bar (hidden at 0), kept until the tab shows it. */
	public void showNewMsgCount(int count) {
		newMsgCount = count;
		if (newMsgBar != null) {
			newMsgBar.setText(newMsgBar.getContext().getString(R.string.near_new_msg, count));
			newMsgBar.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	void loadData() {
		if (!NetUtil.isNetworkAvailable()) {
			done(DrabenoApplication.getContext().getString(R.string.err_no_network));
			return;
		}
		RequestParams params = new RequestParams();
		// The location comes from prefs and is sent as an empty string when none has been stored.
		params.put("long", DrabenoApplication.systemSp.getString("long", ""));
		params.put("lat", DrabenoApplication.systemSp.getString("lat", ""));
		params.put("page", page);
		params.put("pageSize", PAGE_SIZE);
		HttpUtil.postWithAuth("api/Nearby/getNearList", true, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Response r = new Response(new String(body));
				try {
					JSONObject res = r.getJSONObject();
					// A state other than 1 shows the server's msg and leaves the list and page
					// unchanged.
					if (res.getInt("state") != 1) {
						done(res.getString("msg"));
						return;
					}
					PageList list = new PageList();
					JSONArray data = res.optJSONArray("data");
					// A missing data array gives an empty page rather than an error.
					for (int i = 0; data != null && i < data.length(); i++) {
						list.add(new NearMsg(data.getJSONObject(i)));
					}
					// On page 1 the adapter is cleared first, so a refresh replaces the rows
					// instead of appending to them.
					if (page == 1) {
						adapter.clearItems();
					}
					if (list.size() > 0) {
						adapter.addItems(list, false);
						// An empty page does not advance page, so the next load-more asks for the
						// same page again.
						page++;
					}
					// A short page sets footer status 1, for example 7 rows of 15; a full page of
					// 15 sets 99.
					listView.setFooterStatus(list.size() < PAGE_SIZE ? 1 : 99);
					done(null);
				} catch (Exception e) {
					// Parse errors are reported the same way as a failed connection.
					done(DrabenoApplication.getContext().getString(R.string.err_connect));
				} finally {
					// The response is released on every path, including the early return on a bad
					// state.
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
		// A response may arrive after the fragment is detached, when its views must not be
		// touched.
		if (getActivity() == null) {
			return;
		}
		listView.onRefreshComplete();
		// The empty view follows the adapter, so it also shows after a failed first page.
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		if (error != null) {
			showToast(error);
		}
	}
}

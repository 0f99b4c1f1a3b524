/*
 * Lists the user's rebates 20 at a time. onCreate wires refresh and load-more to loadData, which
 * posts page and pageSize. The callback resets on page 1, appends the rows, advances page and sets
 * the footer, then calls done. done closes the loading dialog and the refresh indicator, and
 * toasts any error. The inner RebateAdapter renders each row's name, time and amount.
 */
package com.caltevel.www.rebate;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.caltevel.www.adapter.BasicAdapter;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.Rebate;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The rebates credited to the user's account ("返利明细"), newest first, 20 a page: what was
 * bought, when, and the rebate.
 */
public class RebateDetailActivity extends DrabenoActivity {
	MyListView listView;
	RebateAdapter adapter;
	/**
	 * Next page to request; reset to 1 on refresh and advanced only after a page that brought
	 * rows.
	 */
	int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_detail);
		((TextView) findViewById(R.id.main_title_layout_title)).setText(getResources().getString(R.string.rebate_detail_title));
		((Button) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The title bar's right button has no use on this screen.
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		listView = (MyListView) findViewById(R.id.rebate_list);
		adapter = new RebateAdapter();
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
		// Closed in done on every outcome, including the no-network path.
		DrabenoAlertDialog.loadDialog(this);
		loadData();
	}

	void loadData() {
		if (!NetUtil.isNetworkAvailable()) {
			done(DrabenoApplication.getContext().getString(R.string.err_no_network));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("page", page);
		// The page size is repeated literally in the footer check below; both must be changed
		// together.
		params.put("pageSize", 20);
		HttpUtil.postWithAuth("api/account/rebatelist", true, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Response r = new Response(new String(body));
				try {
					JSONObject res = r.getJSONObject();
					// A state other than 1 toasts the server's msg and keeps the current rows and
					// page.
					if (res.getInt("state") != 1) {
						done(res.getString("msg"));
						return;
					}
					PageList list = new PageList();
					// A missing data array gives an empty page.
					JSONArray data = res.optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++) {
						list.add(new Rebate(data.getJSONObject(i)));
					}
					// A refresh clears the old rows before the new first page is added.
					if (page == 1) {
						adapter.clearItems();
					}
					if (list.size() > 0) {
						adapter.addItems(list, false);
						// An empty page leaves page as it is, so load-more asks for the same page
						// again.
						page++;
					}
					// A short page is the last one.
					listView.setFooterStatus(list.size() < 20 ? 1 : 99);
					done(null);
				} catch (Exception e) {
					done(DrabenoApplication.getContext().getString(R.string.err_connect));
				} finally {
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
		// Late responses after finishing are ignored.
		if (isFinishing()) {
			return;
		}
		DrabenoAlertDialog.closeDialog();
		listView.onRefreshComplete();
		if (error != null) {
			Toast(error);
		}
	}

	class RebateAdapter extends BasicAdapter {
		/**
		 * Amounts are shown with two decimals and a leading plus, for example 12.5 becomes
		 * "+12.50".
		 */
		DecimalFormat moneyFormat = new DecimalFormat("0.00");
		/**
		 * ctime is in seconds and is multiplied by 1000 below to get the milliseconds that Date
		 * expects.
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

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
		public View getView(int index, View view, ViewGroup parent) {
			if (view == null) {
				// A recycled row is reused, and all three texts are overwritten below.
				view = inflater.inflate(R.layout.item_rebate, null);
			}
			// Every item is a Rebate here, because loadData adds only Rebate objects.
			Rebate rebate = (Rebate) items.get(index);
			((TextView) view.findViewById(R.id.rebate_name)).setText(FieldVal.value(rebate.name));
			((TextView) view.findViewById(R.id.rebate_time)).setText(dateFormat.format(new Date(rebate.ctime * 1000)));
			((TextView) view.findViewById(R.id.rebate_money)).setText("+" + moneyFormat.format(rebate.money));
			return view;
		}
	}
}

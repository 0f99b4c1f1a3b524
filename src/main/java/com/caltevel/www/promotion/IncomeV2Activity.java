/*
 * Shows one kind of promotion income as a paged list. The kind comes from the "type" extra and the
 * header total from the "totalIncome" extra. onCreate sets the title and total, wires refresh and
 * load-more, and shows a loading dialog. loadData posts type, page and pageSize. Its callback
 * routes the rows to showPage or an error to showError, and both close the dialog and the refresh
 * indicator. pageIndex is the only state shared between requests.
 */
package com.caltevel.www.promotion;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.entity.PageList;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.IncomeV2Adapter;
import com.caltevel.www.entity.Income;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * One kind of promotion income, paged: "type" 0 personal, 1 business, 2 service; the header shows
 * the "totalIncome" extra.
 */
public class IncomeV2Activity extends DrabenoActivity {
	MyListView listView;
	IncomeV2Adapter adapter;
	/** Next page to request. */
	long pageIndex = 1;
	/**
	 * Fixed page size sent with every request.
	 */
	private long pageSize = 20;
	/**
	 * Index into the title array; an out-of-range value falls back to the personal title.
	 */
	int type;
	/**
	 * Shown as a whole number via DecimalFormat("0"), for example 1234.56 becomes "1235".
	 */
	double totalIncome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_v2);
		type = getIntent().getIntExtra("type", 0);
		totalIncome = getIntent().getDoubleExtra("totalIncome", 0);
		// as in PromotionIncomeV2Activity, right_button is the back button and back_button stays hidden
		findViewById(R.id.back_button).setVisibility(View.GONE);
		Button backButton = (Button) findViewById(R.id.right_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Array order matches type: 0 personal, 1 business, 2 service; for example, type 5 uses
		// index 0.
		int[] titles = {R.string.income_personal_title, R.string.income_business_title, R.string.income_service_title};
		((TextView) findViewById(R.id.toptitle)).setText(getResources().getString(
				titles[type >= 0 && type < titles.length ? type : 0]));
		((TextView) findViewById(R.id.income_amount)).setText(new DecimalFormat("0").format(totalIncome));
		listView = (MyListView) findViewById(R.id.list);
		adapter = new IncomeV2Adapter();
		listView.setAdapter(adapter);
		// The footer starts in status 2 with no text, the same state used when a page comes back
		// empty.
		listView.updateFooter(2, "");
		listView.setonRefreshListener(new com.drabeno.widget.MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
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
		// Closed by whichever of showPage or showError runs first, or at once when there is no
		// network.
		DrabenoAlertDialog.loadDialog(this);
		loadData();
	}

	void loadData() {
		if (!NetUtil.isNetworkAvailable()) {
			// Without a network no request is made, so the dialog and the refresh indicator are
			// ended here.
			DrabenoAlertDialog.closeDialog();
			listView.onRefreshComplete();
			Toast(DrabenoApplication.getContext().getString(R.string.err_no_network));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("page", pageIndex);
		params.put("pageSize", pageSize);
		HttpUtil.postWithAuth("api/spread/incomelist", true, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Response r = new Response(new String(body));
				try {
					JSONObject res = r.getJSONObject();
					// This endpoint reports success under "status", not "state".
					if (res.getInt("status") != 1) {
						showError(res.getString("msg"));
						return;
					}
					JSONObject data = res.getJSONObject("data");
					PageList list = new PageList();
					// An absent or null list becomes an empty page.
					if (data.has("list") && !data.isNull("list")) {
						JSONArray ls = data.getJSONArray("list");
						for (int i = 0; i < ls.length(); i++) {
							list.add(new Income(ls.getJSONObject(i)));
						}
					}
					// The server's thisPage drives the next request; it defaults to 1 when
					// missing.
					showPage(list, data.has("thisPage") ? data.getLong("thisPage") : 1);
				} catch (Exception e) {
					showError(DrabenoApplication.getContext().getString(R.string.err_connect));
				} finally {
					r.release();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				showError(DrabenoApplication.getContext().getString(R.string.err_connect));
			}
		});
	}

	void showPage(ArrayList<DrabenoEntity_I> list, long page) {
		// Responses that arrive after the screen starts finishing are dropped.
		if (isFinishing()) {
			return;
		}
		DrabenoAlertDialog.closeDialog();
		listView.onRefreshComplete();
		// A request for page 1 (first load or refresh) replaces the rows instead of appending.
		if (pageIndex == 1) {
			adapter.clearItems();
		}
		if (list.size() > 0) {
			adapter.addItems(list, false);
			// The next page comes from the server's numbering: thisPage 3 sets pageIndex to 4.
			pageIndex = page + 1;
			listView.updateFooter(1, getResources().getString(R.string.list_has_more_foot_text));
		} else {
			// "No more" is toasted only on later pages; an empty first page just shows footer
			// status 2.
			if (pageIndex > 1) {
				Toast(getResources().getString(R.string.list_has_no_more_foot));
			}
			listView.updateFooter(2, "");
		}
	}

	/**
	 * pageIndex is left unchanged, so the next load-more retries the same page.
	 */
	void showError(String msg) {
		if (isFinishing()) {
			return;
		}
		DrabenoAlertDialog.closeDialog();
		listView.onRefreshComplete();
		Toast(msg);
	}
}

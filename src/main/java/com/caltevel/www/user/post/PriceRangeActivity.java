/*
 * Shows the price options of one publish range. The title and description come from the intent. A
 * single request to api/Nearby/getPriceRanges with "typeid" fills PriceAdapter; there is no paging
 * or refresh, so the list is filled once per onCreate. The loading dialog opened before the
 * request is closed first in both callbacks. A reply whose state is not 1 shows its "msg"; an
 * unreadable reply or a failed request shows the connection error and leaves the list empty.
 */
package com.caltevel.www.user.post;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.PageList;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.caltevel.www.R;
import com.caltevel.www.adapter.BasicAdapter;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.PriceRange;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * The prices of one far publish range ("typeid"; "rangetitle" and "description" head the page):
 * each row is a price for a number of days.
 */
public class PriceRangeActivity extends DrabenoActivity {
	PriceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_range);
		((TextView) findViewById(R.id.main_title_layout_title)).setText(FieldVal.value(getIntent().getStringExtra("rangetitle")));
		((TextView) findViewById(R.id.price_range_description)).setText(FieldVal.value(getIntent().getStringExtra("description")));
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		((Button) findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new PriceAdapter();
		((ListView) findViewById(R.id.price_range_list)).setAdapter(adapter);
		RequestParams params = new RequestParams();
		// 0 when the extra is missing; the request is still sent with that value.
		params.put("typeid", getIntent().getLongExtra("typeid", 0));
		DrabenoAlertDialog.loadDialog(this);
		HttpUtil.postWithAuth("api/Nearby/getPriceRanges", true, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				// Closed before parsing, so an exception or an early return cannot leave the
				// dialog open.
				DrabenoAlertDialog.closeDialog();
				Response r = new Response(new String(body));
				try {
					JSONObject res = r.getJSONObject();
					if (res.getInt("state") != 1) {
						Toast(res.getString("msg"));
						return;
					}
					PageList list = new PageList();
					JSONArray data = res.optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++) {
						list.add(new PriceRange(data.getJSONObject(i)));
					}
					// Rows keep the server's order; a missing or empty "data" array adds nothing.
					adapter.addItems(list, false);
				} catch (Exception e) {
					Toast(DrabenoApplication.getContext().getString(R.string.err_connect));
				} finally {
					r.release();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				DrabenoAlertDialog.closeDialog();
				Toast(DrabenoApplication.getContext().getString(R.string.err_connect));
			}
		});
	}

	/**
	 * Renders the PriceRange items held by BasicAdapter, one row each, reusing a recycled row view
	 * when the list supplies one.
	 */
	class PriceAdapter extends BasicAdapter {
		/**
		 * Always two decimals: 5 shows as ¥5.00 and 12.5 as ¥12.50.
		 */
		DecimalFormat moneyFormat = new DecimalFormat("0.00");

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
			// Positions serve as item ids.
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			if (view == null) {
				// Inflated only when the list has no recycled row; every field of a reused row is
				// overwritten below, so no values from an earlier row remain.
				view = inflater.inflate(R.layout.item_price_range, null);
			}
			PriceRange price = (PriceRange) items.get(index);
			((TextView) view.findViewById(R.id.price_range_days)).setText(price.days + "天");
			((TextView) view.findViewById(R.id.price_range_price)).setText("¥" + moneyFormat.format(price.price));
			((TextView) view.findViewById(R.id.price_range_item_description)).setText(FieldVal.value(price.description));
			return view;
		}
	}
}

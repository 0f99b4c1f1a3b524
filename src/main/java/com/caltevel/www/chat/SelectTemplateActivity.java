/*
 * Lets the user pick an earlier bill as a template and returns it to the screen that started this
 * one. onCreate builds the views first and then starts the asynchronous fetch, so the adapter
 * exists before the callback fills it. A loading dialog covers the fetch and is closed by both the
 * success and the failure callback. Choosing a row sets RESULT_OK with the bill and finishes; the
 * back button, the back key and a choice all leave through exitWithAnimation, so the same fade is
 * used each time.
 */
package com.caltevel.www.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.service.managers.ShoutManager;
import com.caltevel.www.R;
import com.caltevel.www.entity.Bill;
import com.caltevel.www.entity.FieldVal;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the bills the user created before; pressing one hands it back to CreateBillActivity as the
 * Serializable extra "template" (picture, valid time, money and notes are taken from it). Leaving
 * without a choice returns nothing.
 */
public class SelectTemplateActivity extends DrabenoActivity {

	private ListView listView;
	private TextView emptyText;
	private TemplateAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_template);
		initViews();
		loadTemplates();
	}

	private void initViews() {
		Button backButton = (Button) findViewById(R.id.back_btn);
		backButton.setBackgroundResource(R.drawable.head_btn_back);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				exitWithAnimation();
			}
		});
		TextView titleView = (TextView) findViewById(R.id.head_title_txt);
		titleView.setText("选择模版");
		emptyText = (TextView) findViewById(R.id.empty_text);
		// Hidden until a load completes, so "empty" is not shown while the request is still
		// running.
		emptyText.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.template_list);
		adapter = new TemplateAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list is filled from getBillList, and each entry is assumed to be a Bill.
				Bill bill = (Bill) adapter.getItem(position);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Bill travels as a serialized copy in the result Intent, so the receiving screen
				// gets its own object.
				bundle.putSerializable("template", bill);
				intent.putExtras(bundle);
				// The result is set before finishing; a result set after finish() would not reach
				// the caller.
				setResult(RESULT_OK, intent);
				exitWithAnimation();
			}
		});
	}

	private void loadTemplates() {
		DrabenoAlertDialog.loadDialog(this);
		ShoutManager.getInstance().getBillList(new OnAsynGetListListener() {

			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
				DrabenoAlertDialog.closeDialog();
				// If the user left while the request ran, the views are left alone.
				if (isFinishing()) {
					return;
				}
				adapter.setList(list);
				// A null or empty answer shows the empty text; otherwise it is hidden.
				emptyText.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void OnAsynRequestFail(String code, String msg) {
				DrabenoAlertDialog.closeDialog();
				// On failure only a toast appears; the list keeps its previous contents and the
				// empty text stays hidden.
				Toast(msg);
			}
		});
	}

	final void exitWithAnimation() {
		this.finish();
		// Called right after finish() to replace the default transition: hold for the screen
		// underneath and alpha_out for this one.
		overridePendingTransition(R.anim.hold, R.anim.alpha_out);
	}

	@Override
	public void onBackPressed() {
		// The back key ends the screen the same way as the button, with no result set.
		exitWithAnimation();
	}

	/** Rows: picture, notes, money and valid time of a bill. */
	static class TemplateAdapter extends BaseAdapter {

		private final Context context;
		/**
		 * The adapter keeps its own list; setList copies the entries in, so later changes to the
		 * caller's list do not show until setList is called again.
		 */
		private final ArrayList<DrabenoEntity_I> bills = new ArrayList<DrabenoEntity_I>();

		TemplateAdapter(Context context) {
			this.context = context;
		}

		void setList(ArrayList<DrabenoEntity_I> list) {
			// Cleared first so a reload replaces rows instead of adding to them; a null list
			// leaves the adapter empty.
			bills.clear();
			if (list != null) {
				bills.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return bills.size();
		}

		@Override
		public Object getItem(int position) {
			return bills.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_bill_template, parent, false);
			}
			Bill bill = (Bill) bills.get(position);
			((TextView) convertView.findViewById(R.id.template_notes_text)).setText(FieldVal.value(bill.notes));
			((TextView) convertView.findViewById(R.id.template_money_text)).setText("¥" + bill.money);
			((TextView) convertView.findViewById(R.id.template_time_text)).setText(FieldVal.value(bill.activetimeName));
			// The money is appended as the raw double, so 12.5 shows as "¥12.5" rather than with
			// fixed decimals.
			ImageView litpic = (ImageView) convertView.findViewById(R.id.template_litpic_img);
			// Rows without a picture hide the image; the VISIBLE branch restores it for recycled
			// views.
			if (FieldVal.value(bill.litpicUrl).equals("")) {
				litpic.setVisibility(View.GONE);
			} else {
				litpic.setVisibility(View.VISIBLE);
				// Picasso loads into the reused ImageView and shows default_bg if the load fails.
				Picasso.with(context).load(bill.litpicUrl).error(R.drawable.default_bg).into(litpic);
			}
			return convertView;
		}
	}
}

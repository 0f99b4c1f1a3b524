/*
 * Shows a paged list of messages of one type fetched from the server, ten per page. onCreate reads
 * a title and a type from the launching intent and closes at once when no title is given.
 * initViews wires the back button and the list's pull-to-refresh and load-more callbacks, then
 * requests the first page. Each request posts type, page and page size through the authenticated
 * HTTP helper. Page one rebuilds the message list and adapter, while later pages append and notify
 * the adapter; the shared page counter moves on only after a full page arrives, and the footer
 * status tells the list whether more can be loaded.
 */
package com.caltevel.www.little.secretary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.basic.DrabenoApplication;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.caltevel.www.R;
import com.caltevel.www.adapter.MessageDetailsAdapter;
import com.caltevel.www.entity.MessageDetails;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class MessageDetailsActivity extends DrabenoActivity {
	private Button backButton;
	private TextView titleView;

	MyListView listView;

	/**
	 * Replaced by a new list on every successful page-one load, so the adapter built in that same
	 * branch always wraps the current list; later pages append to it.
	 */
	ArrayList<MessageDetails> messages = new ArrayList<MessageDetails>();
	MessageDetailsAdapter adapter;

	/**
	 * Next page to request on load-more: 1-based, reset to 1 on refresh and incremented only after
	 * a page of ten or more items.
	 */
	int page = 1;

	/**
	 * Message type taken from the intent; it is sent as the "type" parameter and handed to the
	 * adapter, and may be null if the intent carries no "type" extra.
	 */
	String type;

	/**
	 * p is the page to fetch; p == 1 is treated as a refresh, which replaces the list and ends the
	 * pull-to-refresh animation.
	 */
	private void loadMessages(int p) {
		DrabenoAlertDialog.loadDialog(this);
		RequestParams rp = new RequestParams();
		rp.put("type", type);
		rp.put("page", p);
		// The page size of 10 must stay in step with the sum < 10 check below, which decides
		// whether another page exists.
		rp.put("pagesize", "10");
		// Without a network the loading dialog opened above is closed in the else branch below.
		if (NetUtil.isNetworkAvailable())
			HttpUtil.postWithAuth("api/System/getmessagelist", true, rp,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// The failure path closes the loading dialog and resets the list state.
							DrabenoAlertDialog.closeDialog();
							if (p == 1) {
								listView.onRefreshComplete();
							}
							listView.setFooterStatus(-1);
							Toast(DrabenoApplication.getContext().getString(
									R.string.requestfailer));
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							DrabenoAlertDialog.closeDialog();
							if (statusCode == 200) {
								Response mResponse = null;
								try {
									mResponse = new Response(
											new String(responseBody));
									JSONObject obj = mResponse.getJSONObject();
									// A state of 1 counts as success; any other state shows the
									// server's msg and marks the list as having no more pages.
									if (obj.getInt("state") == 1) {
										// data文本存储的是字符串
										if (obj.has("data")
												&& !obj.isNull("data")) {
											// TypeToken中填的是List中的子节点的类型
											Type type = new TypeToken<LinkedList<MessageDetails>>() {
											}.getType();

											// The local type declared just above shadows the
											// field, which is why the adapter below reads the
											// field as MessageDetailsActivity.this.type.
											final LinkedList<MessageDetails> logs = new Gson()
													.fromJson(
															obj.getString("data"),
															type);
											final Iterator<MessageDetails> it = logs.iterator();

											int sum = logs.size();
											// Only page one creates the adapter; other pages
											// append to the list that adapter already holds and
											// just notify it.
											if (p == 1) {
												messages = new ArrayList<MessageDetails>();
												while (it.hasNext()) {
													MessageDetails log = it.next();
													messages.add(log);
												}
												adapter = new MessageDetailsAdapter(
														MessageDetailsActivity.this,
														messages, MessageDetailsActivity.this.type);
												listView.onRefreshComplete();
												listView.setAdapter(adapter);
											} else {
												while (it.hasNext()) {
													MessageDetails log = it.next();
													messages.add(log);
												}
												adapter.notifyDataSetChanged();
											}
											// With 10 items on page 1, page becomes 2 and footer
											// status 1 lets load-more fetch page 2; with 7 items
											// the footer goes to -1 and page stays put.
											if (sum < 10) {
												listView.setFooterStatus(-1);
											} else {
												page++;
												listView.setFooterStatus(1);
											}
										} else {
											Toast(obj.getString("msg"));
											listView.setFooterStatus(-1);
										}
									} else {
										Toast(obj.getString("msg"));
										listView.setFooterStatus(-1);
									}
								} catch (Exception e) {
									Toast(DrabenoApplication.getContext()
											.getString(R.string.requestfailer));
								} finally {
									// The response is released in finally, whether parsing
									// succeeded or threw.
									try {
										if (mResponse != null) {
											mResponse.release();
										}
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
							} else {
								Toast(DrabenoApplication.getContext()
										.getString(R.string.requestfailer));
								listView.setFooterStatus(-1);
							}

						}
					});
		else {
			DrabenoAlertDialog.closeDialog();
			if (p == 1) {
				listView.onRefreshComplete();
			}
			listView.setFooterStatus(-1);
			Toast(DrabenoApplication.getContext().getString(
					R.string.is_neterror));
		}
	}

	private void initViews(String title) {
		titleView = (TextView)findViewById(R.id.titleview);
		titleView.setText(title);
		backButton = (Button)findViewById(R.id.btn_goback);
		backButton.setBackgroundResource(R.drawable.go_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (MyListView) findViewById(R.id.listview);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				loadMessages(page);
			}

		});
		listView.setOnMoreListener(new MyListView.OnMoreListener() {
			@Override
			public void onLoadMore() {
				// Footer status 0 is shown while the request runs; loadMessages later sets it to 1
				// or -1 depending on the result.
				listView.setFooterStatus(0);
				loadMessages(page);

			}

			@Override
			public void onListScroll(int firstVisibleItem, int visibleItemCount,
					int totalItemCount, int state) {
			}
		});
		loadMessages(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_message_details);
		findViewById(R.id.btn_go).setVisibility(View.GONE);
		// 获取参数
		Intent intent = getIntent();
		// A title is required to show the screen.
		if (intent.getStringExtra("title") != null) {
			type = intent.getStringExtra("type");
			initViews(intent.getStringExtra("title"));
		}else{
			finish();
		}
	}
}

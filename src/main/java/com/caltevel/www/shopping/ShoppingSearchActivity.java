/*
 * Runs a keyword search for goods and shows the results in a pull-to-refresh list that pages
 * forward on load-more. onCreate reads the keyword from the intent, and initViews wires the list.
 * The first search waits until a location request calls back. searchGoods posts the keyword, the
 * stored coordinates and city, and the current page. Its response handler parses the reply into
 * ShoppingGoods and passes them to onSearchSuccess or onSearchError, both of which do their work
 * on the UI thread. The page field is the cursor shared by the refresh and load-more listeners,
 * and only onSearchSuccess advances it.
 */
package com.caltevel.www.shopping;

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
import com.drabeno.service.DrabenoService;
import com.drabeno.util.NetUtil;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.ShoppingTopGoodsAdapter;
import com.caltevel.www.entity.ShoppingGoods;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class ShoppingSearchActivity extends DrabenoActivity {

    private Button moreButton;
    private Button backButton;
    private String keyword;
    MyListView listView;
    ShoppingTopGoodsAdapter adapter;
    /**
     * Next page to request, 1-based. It moves forward only after a non-empty successful result, so
     * an empty or failed page leaves it as is and the next load-more asks for the same page again.
     */
    long page = 1;
    /**
     * Sent as the pageSize parameter only; the end of the results is detected by an empty reply,
     * not by comparing against this size.
     */
    private long pageSize = 20;
    /**
     * Called from the HTTP callbacks. It closes the loading dialog and stops the refresh animation
     * on the UI thread, and skips all of this once the activity is finishing. Every caller in this
     * class passes "-1", so the message is always shown as a toast.
     */
    private void onSearchError(final String code, final String message) {
        if (this != null && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DrabenoAlertDialog.closeDialog();
                    listView.onRefreshComplete();
                    if (code.equals("-1")) {
                        Toast(message);
                    }
                }
            });
        }
    }
    /**
     * The page argument is the page the server reports, while the clearing test uses the field,
     * that is, the page that was requested. For example, after a refresh the field is 1 and the
     * server returns 20 goods with thisPage 1: the list is cleared, refilled, and the field
     * becomes 2. If the next load-more returns nothing, a no-data toast appears and the field
     * stays 2.
     */
    private void onSearchSuccess(final ArrayList<DrabenoEntity_I> list, final long page) {
        if (this != null && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A first-page result replaces the list instead of appending. The clear
                    // happens even when the result is empty, so a refresh that finds nothing
                    // leaves an empty list.
                    if (ShoppingSearchActivity.this.page == 1) {
                        adapter.clearItems();
                    }
                    listView.onRefreshComplete();
                    if (list.size() > 0) {
                        adapter.addItems(list, false);
                        // The next page is derived from the server's page number, not from the
                        // field. If thisPage is absent it defaults to 1, so the next request is
                        // for page 2.
                        ShoppingSearchActivity.this.page = page + 1;
                        listView.updateFooter(1, getResources().getString(R.string.pull_to_refresh_listview_footer_pull_label_pull));
                    } else {
                        // An empty first page shows no toast; only an empty later page reports
                        // that there is no more data.
                        if (ShoppingSearchActivity.this.page > 1) {
                            Toast(getResources().getString(R.string.pull_to_refresh_listview_footer_pull_label_nodata));
                        }
                        listView.updateFooter(2, "");
                    }
                    DrabenoAlertDialog.closeDialog();
                }
            });
        }
    }
    /**
     * Wires the title bar and the list. It then shows the loading dialog and starts the first
     * search from the location callback rather than directly. The callback ignores its arguments,
     * because searchGoods reads "long", "lat" and "city" from systemSp.
     */
    private void initViews() {
        moreButton = (Button) findViewById(R.id.btn_more);
        moreButton.setVisibility(View.GONE);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setBackgroundResource(R.drawable.btn_layout_bg_left);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(getResources().getString(R.string.app_search));

        listView = (MyListView) findViewById(R.id.index_list);
        adapter = new ShoppingTopGoodsAdapter(this, false);
        listView.setAdapter(adapter);
        listView.updateFooter(1, getResources().getString(R.string.pull_to_refresh_listview_footer_pull_label_pull));

        listView.setonRefreshListener(new com.drabeno.widget.MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from page 1.
                page = 1;
                searchGoods();
            }
        });
        // Load-more does not change page itself; it requests whatever page the last successful
        // result left in the field.
        listView.setOnMoreListener(new com.drabeno.widget.MyListView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                searchGoods();
            }

            @Override
            public void onListScroll(int firstVisiableItem, int totalItem, int lastItem, int arg2) {

            }
        });

        DrabenoAlertDialog.loadDialog(this);
        DrabenoService.getInstance().requestLocation(new DrabenoService.CallBDLocation() {
            @Override
            public void onLocationReceived(String Long, String Lat, String name) {
                searchGoods();
            }
        });

    }
    /**
     * Missing stored location values are sent as empty strings. When the network is unavailable no
     * request is made: the dialog is closed and a network-error toast is shown, and page is left
     * unchanged.
     */
    public void searchGoods() {
        DrabenoAlertDialog.loadDialog(this);
        RequestParams params = new RequestParams();
        params.put("long", DrabenoApplication.systemSp.getString("long", ""));
        params.put("lat", DrabenoApplication.systemSp.getString("lat", ""));
        params.put("keywords", keyword);
        params.put("location", DrabenoApplication.systemSp.getString("city", ""));
        params.put("v", "4.1.6");
        params.put("pageSize", pageSize);
        params.put("page", page);
        if (NetUtil.isNetworkAvailable()) {
            HttpUtil.postWithAuth("api/shop/shopping_search", true, params, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    onSearchError("-1", DrabenoApplication.getContext().getString(R.string.error_1));
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only a 200 status is parsed; any other status is reported the same way as a
                    // transport failure.
                    if (statusCode != 200) {
                        onSearchError("-1", DrabenoApplication.getContext().getString(R.string.error_1));
                    } else {
                        Response response = null;
                        try {
                            response = new Response(new String(responseBody));
                            JSONObject jsonObject = response.getJSONObject();
                            // A state other than 1 is a server-side refusal, and its "msg" text is
                            // shown to the user as is.
                            if (jsonObject.getInt("state") == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                PageList goods = new PageList();
                                long nowPage = data.has("thisPage") ? data.getLong("thisPage") : 1;
                                // A missing or null "datas" yields an empty list, which
                                // onSearchSuccess treats as the end of the results.
                                if (data.has("datas") && !data.isNull("datas")) {
                                    JSONArray reslist = data.getJSONArray("datas");
                                    for (int i = 0; i < reslist.length(); i++) {
                                        JSONObject object = reslist.getJSONObject(i);
                                        ShoppingGoods sgoods = new ShoppingGoods(object);
                                        goods.add(sgoods);
                                    }
                                }
                                onSearchSuccess(goods, nowPage);
                            } else {
                                String msg = jsonObject.getString("msg");
                                onSearchError("-1", msg);
                            }

                        } catch (Exception e) {
                            // Any JSON problem, such as a missing "state", "data" or "msg" key,
                            // ends here with the generic error message.
                            onSearchError("-1", DrabenoApplication.getContext().getString(R.string.error_1));
                        }finally {
                            // The response is released whether parsing succeeded or failed; an
                            // error during release is only logged.
                            if(response!=null)
                                try {
                                    response.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                }
            });
        } else {
            if (this != null && !isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DrabenoAlertDialog.closeDialog();
                        listView.onRefreshComplete();
                        Toast(DrabenoApplication.getContext().getString(R.string.network_error));
                    }
                });
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces a missing extra with an empty string, so the keywords parameter is never null.
        keyword = getIntent().getStringExtra("searchContent");
        if (keyword == null) keyword = "";
        setContentView(R.layout.activity_shoppingmall_more);
        initViews();

    }


    @Override
    protected void onDestroy() {
        // Late HTTP callbacks that arrive while the activity is finishing are dropped by the
        // isFinishing checks, so clearing here does not race with a refill.
        adapter.clearItems();
        DrabenoAlertDialog.closeDialog();
        super.onDestroy();
    }

}

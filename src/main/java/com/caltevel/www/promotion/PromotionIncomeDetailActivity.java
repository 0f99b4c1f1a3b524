/*
 * Shows a paged list of promotion income detail rows for one record, whose id comes from the
 * launching Intent. onCreate builds the views and starts the first load. Pull-to-refresh resets
 * pageIndex to 1, load-more keeps it, and both then call loadData. loadData posts the page request
 * and parses the JSON reply into PromotionIncomeDetail items, handing them to showPage, or handing
 * any failure to showError; both do their UI work on the main thread. showPage advances pageIndex
 * only when a page returns items.
 */
package com.caltevel.www.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.caltevel.www.adapter.PromotionIncomeDetailAdapter;
import com.caltevel.www.entity.PromotionIncomeDetail;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class PromotionIncomeDetailActivity extends DrabenoActivity {
    MyListView listView; /**列表**/
    PromotionIncomeDetailAdapter adapter;
    /**
     * Page number the next loadData request asks for: starts at 1, is reset to 1 by refresh, and
     * becomes the server's page plus one after a non-empty page.
     */
    long pageIndex = 1;
    private long pageSize=20;
    /**
     * Sent with every request; 0 when the Intent has no "id" extra.
     */
    private long detailId;
    private Button backButton;
    private Button headerButton;
    

    /**
     * Ends the loading state after a failed load: closes the dialog, finishes pull-to-refresh,
     * puts the footer in the same state used when nothing more loads, and toasts msg for code
     * "-1", which every caller here passes. The work is posted to the UI thread because the HTTP
     * handlers call this.
     */
    private void showError(final String code, final String msg) {
        if(this ==null || isFinishing() ){
            return ;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DrabenoAlertDialog.closeDialog();
                listView.onRefreshComplete();
                listView.updateFooter(2,"");
                if (code.equals("-1")) {
                    Toast(msg);
                }
            }
        });
    }

    /**
     * page is the server's page number, not pageIndex, so a reply of thisPage 3 with items sets
     * pageIndex to 4 for the next load-more.
     */
    private void showPage(final ArrayList<DrabenoEntity_I> list, final long page) {
        if(this ==null || isFinishing() ){
            return ;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pageIndex is still 1 only on the first load or after a refresh, so old rows are
                // dropped before the new page is appended.
                if (pageIndex == 1) {
                    adapter.clearList();
                }
                listView.onRefreshComplete(); //下拉刷新完成
                if (list.size() > 0) {
                    adapter.addList(list, false);
                    pageIndex = page + 1;
                    listView.updateFooter(1, getResources().getString(R.string.list_has_more_foot_text));
                } else {
                    // An empty reply for a later page means the list has ended, so the user gets a
                    // toast; an empty first page only shows the bare footer.
                    if (pageIndex > 1) { //这个时候的pageno已经手加1了
                        Toast(getResources().getString(R.string.list_has_no_more_foot));
                    }
                    listView.updateFooter(2,"");
                }
                DrabenoAlertDialog.closeDialog();
            }
        });
    }

    private void initViews() {
        Intent intent =getIntent();
        detailId =intent.getLongExtra("id",0);//明细的ID
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setVisibility(View.GONE);
        headerButton = (Button) findViewById(R.id.right_button);
        headerButton.setBackgroundResource(R.drawable.ic_back);
        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView headTitle = (TextView) findViewById(R.id.toptitle);
        headTitle.setText(getResources().getString(R.string.spread_income_detail_title));
        TextView backToptitle = (TextView) findViewById(R.id.back_topTitle);
        backToptitle.setText(TextUtils.isEmpty(intent.getStringExtra("name"))?Long.valueOf(detailId).toString():intent.getStringExtra("name")); //点击之前的列表名
        listView = (MyListView) findViewById(R.id.list);
        adapter=new PromotionIncomeDetailAdapter();
        listView.setAdapter(adapter);
        listView.updateFooter(2,"");
        listView.setonRefreshListener(new com.drabeno.widget.MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes showPage clear the adapter before adding rows.
                pageIndex = 1;
                loadData();
            }
        });

        listView.setOnMoreListener(new com.drabeno.widget.MyListView.OnMoreListener() {
            @Override
            public void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount, int totalVisibleItemCount) {

            }

            @Override
            public void onLoadMore() {
                // pageIndex is not touched here; showPage has already moved it past the last page
                // received.
                loadData();
            }
        });
        // This dialog is closed again by showPage, showError or the offline branch of loadData.
        DrabenoAlertDialog.loadDialog(this);
        loadData(); //加载列表
    }

    /**
     * Posts pageSize, page and id with authentication. A good reply has status 1 and a data object
     * with optional thisPage and list fields. A non-200 code, a transport failure, a parse error
     * or any other status ends in showError, carrying either the server's msg or a connection
     * error string.
     */
    public void loadData() {
        RequestParams params = new RequestParams();
        params.put("pageSize", pageSize);
        params.put("page",pageIndex);
        params.put("id",detailId);
        if(NetUtil.isNetworkAvailable()){
            HttpUtil.postWithAuth("api/spread/incomedetail", true, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (statusCode == 200) {
                        JSONObject res = null;
                        Response r=null;
                        try {
                            r=new Response(new String(response));
                            res = r.getJSONObject();
                            if (res.getInt("status") == 1) {
                                JSONObject data = res.getJSONObject("data");
                                PageList cl = new PageList();
                                // Defaults to 1 when the server omits thisPage, so the next
                                // load-more asks for page 2.
                                long thisPage=1;
                                if (data.has("thisPage")) {
                                    thisPage=data.getLong("thisPage");
                                }
                                // A missing or null list gives an empty PageList, which showPage
                                // treats as the end of the data.
                                if (data.has("list") && ! data.isNull("list")) {
                                    JSONArray ls = data.getJSONArray("list");
                                    for (int i = 0; i < ls.length(); i++) {
                                        JSONObject ci = ls.getJSONObject(i);
                                        cl.add(new PromotionIncomeDetail(ci));
                                    }
                                }
                                showPage(cl,thisPage);
                            } else {
                                showError("-1", res.getString("msg"));
                            }

                        } catch (Exception e) {
                            showError("-1", DrabenoApplication.getContext().getString(R.string.err_connect));
                        }finally {
                            if (r != null) {
                                try {
                                    r.release();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                    } else {
                        showError("-1", DrabenoApplication.getContext().getString(R.string.err_connect));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                    showError("-1", DrabenoApplication.getContext().getString(R.string.err_connect));
                }

                @Override
                public void onFinish() {

                }
            });
        }else{
            // Offline: no request is sent, and the loading UI is reset directly with a no-network
            // toast.
            if(this ==null || isFinishing() ){
                return ;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    DrabenoAlertDialog.closeDialog();
                    listView.onRefreshComplete();
                    listView.updateFooter(2,"");
                    Toast(DrabenoApplication.getContext().getString(R.string.err_no_network));
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_detail_v2);
        initViews(); //初始化页面
    }
}

/*
 * Shows the promotion income total passed in the Intent, with a paged list of PromotionIncome rows
 * below it. onCreate reads totalIncome, then initViews formats it and starts the first load.
 * Refresh and load-more then call loadData, which posts the page request and passes parsed rows to
 * showPage, or failures to showError, on the UI thread. Refresh resets the shared pageIndex to 1,
 * and showPage moves it past each non-empty page returned. onDestroy empties the adapter and
 * closes the dialog, and onStart makes the title bar background fully opaque.
 */
package com.caltevel.www.promotion;

import android.graphics.drawable.Drawable;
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
import com.caltevel.www.adapter.PromotionIncomeV2Adapter;
import com.caltevel.www.entity.PromotionIncome;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PromotionIncomeV2Activity extends DrabenoActivity {
    MyListView listView; /**列表**/
    PromotionIncomeV2Adapter adapter;
    /**
     * Next page to request; at 1, the adapter is cleared when the reply arrives.
     */
    long pageIndex = 1;
    private long pageSize=20;
    /**
     * Read from the "totalIncome" extra in onCreate, 0 if absent, before initViews displays it.
     */
    private double totalIncome;
    private Button backButton;
    private Button headerButton;

    /**
     * Closes the dialog and pull-to-refresh after a failed load and toasts msg for code "-1";
     * unlike showPage, it leaves the footer as it was.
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
                if (code.equals("-1")) {
                    Toast(msg);
                }
            }
        });
    }

    /**
     * A reply of thisPage 2 with items sets pageIndex to 3. An empty reply leaves pageIndex
     * unchanged, so the next load-more asks for the same page again.
     */
    private void showPage(final ArrayList<DrabenoEntity_I> list, final long page) {
        if(this ==null || isFinishing() ){
            return ;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first load or a refresh clears earlier rows.
                if (pageIndex == 1) {
                    adapter.clearList();
                }
                listView.onRefreshComplete(); //下拉刷新完成
                if (list.size() > 0) {
                    adapter.addList(list, false);
                    pageIndex = page + 1;
                    listView.updateFooter(1, getResources().getString(R.string.list_has_more_foot_text));
                } else {
                    // An empty page after the first marks the end of the list, so a toast appears;
                    // an empty first page only shows the bare footer.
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
        headTitle.setText(getResources().getString(R.string.spread_income_title));
        //初始化头部金额
        TextView incomeAmount = (TextView) findViewById(R.id.income_amount);
        // Pattern "0" prints no decimals and rounds half-even, so 12.5 shows as 12 and 13.5 as 14.
        DecimalFormat df = new DecimalFormat("0");
        incomeAmount.setText(df.format(totalIncome).toString());
        listView = (MyListView) findViewById(R.id.list);
        adapter = new PromotionIncomeV2Adapter(this);
        listView.setAdapter(adapter);
        listView.updateFooter(2,"");
        listView.setonRefreshListener(new com.drabeno.widget.MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes showPage replace the list instead of appending to it.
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
                // Uses pageIndex as showPage last left it.
                loadData();
            }
        });
        // Closed again by showPage, showError or the offline branch of loadData.
        DrabenoAlertDialog.loadDialog(this);
        loadData(); //加载列表
    }

    /**
     * Posts pageSize and page with authentication, then reads status, data.thisPage (default 1)
     * and data.list. A non-200 code, a transport failure, a parse error or a status other than 1
     * all go to showError.
     */
    public void loadData() {
        RequestParams params = new RequestParams();
        params.put("pageSize", pageSize);
        params.put("page",pageIndex);
        if(NetUtil.isNetworkAvailable()){
            HttpUtil.postWithAuth("api/spread/incomeindex", true, params, new AsyncHttpResponseHandler() {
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
                                // Without thisPage the reply counts as page 1, so the next request
                                // is for page 2.
                                long thisPage=1;
                                if (data.has("thisPage")) {
                                    thisPage=data.getLong("thisPage");
                                }
                                // A missing or null list gives an empty page, which showPage reads
                                // as the end of the data.
                                if (data.has("list") && ! data.isNull("list")) {
                                    JSONArray ls = data.getJSONArray("list");
                                    for (int i = 0; i < ls.length(); i++) {
                                        JSONObject ci = ls.getJSONObject(i);
                                        cl.add(new PromotionIncome(ci));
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
                                } catch (Exception e) {
                                    e.printStackTrace();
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
            // No network: nothing is sent, the dialog and refresh state are reset, and a
            // no-network toast is shown.
            if(this ==null || isFinishing() ){
                return ;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    DrabenoAlertDialog.closeDialog();
                    listView.onRefreshComplete();
                    Toast(DrabenoApplication.getContext().getString(R.string.err_no_network));
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_v2);
        // Must run before initViews, which formats this value into the header.
        totalIncome =getIntent().getDoubleExtra("totalIncome",0);
        initViews(); //初始化页面
    }

    @Override
    protected void onDestroy() {
        // Drops the listed rows and closes any open loading dialog before the Activity goes away.
        adapter.clearList();
        DrabenoAlertDialog.closeDialog();
        super.onDestroy();
    }
    @Override
    protected void onStart(){
        super.onStart();
        View titleBar=findViewById(R.id.title_bar);
        Drawable td=titleBar.getBackground();
        // Alpha 255 sets the title bar background fully opaque each time the Activity starts.
        td.setAlpha(255);
    }
}

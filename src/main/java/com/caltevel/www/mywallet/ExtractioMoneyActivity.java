/*
 * Shows two server-backed, paged lists in a two-page ViewPager, switched by a pair of radio-button
 * tabs that are kept in step with the pager. Each list is set up the first time its tab is shown,
 * and its pull-to-refresh and load-more listeners both call requestList. requestList posts the
 * tab's type code and page number and parses the JSON reply in the network callback. Results go to
 * onPageLoaded, while errors and a missing network go to finishLoading, and both post to the UI
 * thread to update the list, its footer and the loading dialog. Each tab's next-page counter is
 * the paging state shared by the listeners, the request and these callbacks.
 */
package com.caltevel.www.mywallet;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.caltevel.www.adapter.ExtractionMoneyAdapter;
import com.caltevel.www.adapter.MyPagerAdapter;
import com.caltevel.www.entity.ExtractionMoney;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Tabs are identified by a type code throughout: 1 for the first tab and its list, 0 for the
 * second.
 */
public class ExtractioMoneyActivity extends DrabenoActivity {  ViewPager viewPager;
    private RadioGroup radioGroup;
    RadioButton firstTab;
    RadioButton secondTab;

    //页卡内容
    private ArrayList<View> pageViews;
    /**
     * Built from pageViews in order, so pager index 0 is the first list's page and index 1 the
     * second's.
     */
    private MyPagerAdapter pagerAdapter;
    private ViewGroup firstPage;
    private ViewGroup secondPage;

    MyListView firstList;
    MyListView secondList;
    /**
     * The adapters stay null until their tab is first loaded; loadFirstTab and loadSecondTab use
     * that null as their run-once guard.
     */
    ExtractionMoneyAdapter firstAdapter;
    ExtractionMoneyAdapter secondAdapter;
    /**
     * Next page to request for each tab. It starts at 1 and is reset to 1 by a pull-to-refresh.
     * After a non-empty reply it becomes the server's thisPage plus one. A value of 1 when a page
     * arrives also tells onPageLoaded to clear the list first.
     */
    long firstNextPage = 1;
    long secondNextPage = 1;

    /**
     * 设置每页项目数量
     */
    private long pageSize = 20;

    /**
     * load first tab (only once)
     */
    final void loadFirstTab() {

        // 初次加载 显示Loading dialog
        if (this.firstAdapter == null) {
            // Listeners are attached and the first request is sent only while the adapter is still
            // null, so later tab switches reuse the list already loaded.
            this.firstAdapter = new ExtractionMoneyAdapter();
            firstList.setAdapter(this.firstAdapter);

            // Footer state 2 with empty text is the same state set when a page comes back empty; a
            // non-empty page switches it to state 1 with the next-page label.
            firstList.updateFooter(2, "");
            // Set listener
            firstList.setonRefreshListener(new com.drabeno.widget.MyListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The counter is reset before the request, so when the reply arrives
                    // onPageLoaded sees 1 and replaces the list instead of appending to it.
                    requestList(1, firstNextPage = 1);
                }
            });
            firstList.setOnMoreListener(new com.drabeno.widget.MyListView.OnMoreListener() {
                @Override
                public void onLoadMore() {
                    // Sends the stored counter unchanged; it only advances once a non-empty page
                    // arrives, so a failed or empty request is retried at the same page next time.
                    requestList(1, firstNextPage);
                }
                @Override
                public void onListScroll(int i, int i2, int i3, int i4) {
                }
            });
            // The blocking dialog is shown only on this first load. Both finishLoading and
            // onPageLoaded close it on every outcome.
            DrabenoAlertDialog.loadDialog(this);
            requestList(1, firstNextPage);// Load first tab
        }
    }


    /**
     * Ends a request that produced no page. It closes the dialog, stops the refresh indicator of
     * the list chosen by type (0 is the second list, anything else the first) and, for code -1,
     * toasts msg. Paging counters and list contents are left untouched. The isFinishing check
     * skips the UI work once the activity is closing.
     */
    private void finishLoading(final int type, final String code, final String msg) {
        if(this != null && !this.isFinishing())
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DrabenoAlertDialog.closeDialog();
                    if(type == 0){
                        secondList.onRefreshComplete();
                    }else{
                        firstList.onRefreshComplete();
                    }

                    // Every caller in this class passes -1, so the message is shown in each case.
                    if (code.equals("-1"))
                        Toast(msg);
                }
            });
    }

    //type：0 second tab list, 1 first tab list
    private void onPageLoaded(final int type, final ArrayList<DrabenoEntity_I> items, final long nextPage) {
        // Posts to the UI thread, so the adapter and view changes run there whichever thread calls
        // this method.
        if(this != null && !this.isFinishing())
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Example for the first tab: a refresh sets firstNextPage to 1, and the server
                    // answers with thisPage 1 and 20 items. The adapter is cleared, the 20 items
                    // are added, firstNextPage becomes 2 and the footer offers the next page. If
                    // page 2 then comes back empty, the counter stays at 2, which is above 1, so
                    // the no-more toast shows.
                    if(type == 0){
                        //清空 首次更新的时候
                        if(secondNextPage == 1)
                            secondAdapter.clearItems();
                        secondList.onRefreshComplete();

                        if (items.size() > 0) {
                            secondAdapter.addItems(items, false);
                            // The counter follows the server's thisPage rather than the page that
                            // was requested.
                            secondNextPage = nextPage+1;
                            secondList.updateFooter(1, getResources().getString(R.string.next_page));
                        } else {
                            // An empty first page gives no toast, only an empty list, because the
                            // adapter was just cleared above.
                            if (secondNextPage > 1)
                                Toast(getResources().getString(R.string.no_more));
                            secondList.updateFooter(2, "");
                        }
                    }else{
                        //清空 首次更新的时候
                        if(firstNextPage == 1)
                            firstAdapter.clearItems();
                        firstList.onRefreshComplete();

                        if (items.size() > 0) {
                            firstAdapter.addItems(items, false);
                            firstNextPage = nextPage+1;
                            firstList.updateFooter(1, getResources().getString(R.string.next_page));
                        } else {
                            if (firstNextPage > 1)
                                Toast(getResources().getString(R.string.no_more));
                            firstList.updateFooter(2, "");
                        }
                    }
                    // Closed here as well because a successful reply never passes through
                    // finishLoading.
                    DrabenoAlertDialog.closeDialog();
                }
            });
    }

    /**
     * Same run-once setup as loadFirstTab, for the second list with type code 0 and its own
     * counter, so the two tabs page independently.
     */
    final void loadSecondTab() {
        // 初次加载 显示Loading dialog
        if (this.secondAdapter == null) {
            this.secondAdapter = new ExtractionMoneyAdapter();
            this.secondList.setAdapter(this.secondAdapter);

            this.secondList.updateFooter(2, "");
            // Set listener
            this.secondList.setonRefreshListener(new com.drabeno.widget.MyListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    requestList(0, secondNextPage = 1);
                }
            });
            this.secondList.setOnMoreListener(new com.drabeno.widget.MyListView.OnMoreListener() {
                @Override
                public void onLoadMore() {
                    requestList(0, secondNextPage);
                }
                @Override
                public void onListScroll(int i, int i2, int i3, int i4) {
                }
            });
            DrabenoAlertDialog.loadDialog(this);
            requestList(0, this.secondNextPage);// Load second tab
        }
    }

    /**
     * request extraction record list by pagination
     *
     * @param type 0 second tab 1 first tab
     * @param page page to request
     */


    public void requestList(final int type, final long  page) {
        // The type code (1 or 0) is the only parameter that tells the two lists' requests apart;
        // pageSize is fixed at 20.
        RequestParams params = new RequestParams();
        params.put("pageSize", this.pageSize);
        params.put("page", page);
        params.put("type", type);

        if (NetUtil.isNetworkAvailable()) {
            // Each outcome handled below reaches either onPageLoaded or finishLoading, which is
            // what closes the dialog and the refresh indicator.
            HttpUtil.postWithAuth("api/takeit/getlist", true, params, new AsyncHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200) {
                        Response response = null;
                        try {
                            response = new Response(new String(responseBody));
                            JSONObject data = response.getJSONObject();

                            // A reply whose state is not 1 is reported with the server's own msg
                            // text as the toast.
                            if (data.getInt("state") != 1) {
                                finishLoading(type, "-1", data.getString("msg"));
                                return;
                            }

                            // Both keys inside data are optional. A missing thisPage is taken as
                            // page 1, and a missing or null list yields an empty PageList, which
                            // onPageLoaded treats as the end of the data.
                            JSONObject item = data.getJSONObject("data");
                            PageList pl = new PageList();
                            long page = item.has("thisPage") ? item.getLong("thisPage") : 1;
                            if (item.has("list") && !item.isNull("list")) {
                                JSONArray list = item.getJSONArray("list");
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject json = list.getJSONObject(i);
                                    pl.add(new ExtractionMoney(json));
                                }
                            }
                            onPageLoaded(type, pl, page);

                        } catch (Exception e2) {
                            // Any parse failure, including a missing state or data key, is
                            // reported as an unstable network rather than with a server message.
                            finishLoading(type, "-1", DrabenoApplication.getContext().getString(R.string.network_not_stable));
                        } finally {
                            // The Response is released whether or not parsing succeeded. A failure
                            // while releasing is only printed, so it cannot change the outcome
                            // already reported.
                            if (response != null)
                                try {
                                    response.release();
                                } catch (Exception ef) {
                                    ef.printStackTrace();
                                }
                        }
                    } else {
                        // A non-200 success code is reported with the same unstable-network
                        // message as a transport failure.
                        finishLoading(type, "-1", DrabenoApplication.getContext().getString(R.string.network_not_stable));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    finishLoading(type, "-1", DrabenoApplication.getContext().getString(R.string.network_not_stable));
                }

                @Override
                public void onFinish() {


                }
            });
        } else {
            // With no network, the dialog and the list's refresh are closed and a toast is shown.
            // Nothing is sent and the paging state is unchanged.
            finishLoading(type, "-1", DrabenoApplication.getContext().getString(R.string.network_not_available));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_extractio_money);

        // Header bar: the back button closes the activity, the title is set, and both right-hand
        // buttons are hidden.
        Button backToPre = (Button) findViewById(R.id.btnBack);
        backToPre.setBackgroundResource(R.drawable.back);
        backToPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(getResources().getString(R.string.extraction_record));
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        findViewById(R.id.btnSubRight).setVisibility(View.GONE);

        // get tabs
        this.firstTab = (RadioButton) this.findViewById(R.id.firstTab);
        this.secondTab = (RadioButton) this.findViewById(R.id.secondTab);



        // Both pages inflate the same layout. Each list and error tip is looked up inside its own
        // inflated page, so the shared ids resolve to separate views.
        this.firstPage = (ViewGroup) this.getLayoutInflater().inflate(R.layout.activity_jifen_record_list, null);
        this.secondPage = (ViewGroup) this.getLayoutInflater().inflate(R.layout.activity_jifen_record_list, null);


        this.firstList = (MyListView) firstPage.findViewById(R.id.holiday_list);
        firstPage.findViewById(R.id.error_tip_jifen).setVisibility(View.GONE);

        this.secondList = (MyListView) secondPage.findViewById(R.id.holiday_list);
        secondPage.findViewById(R.id.error_tip_jifen).setVisibility(View.GONE);


        //创建页卡视图集合
        this.pageViews = new ArrayList<View>();
        // Insertion order fixes the pager indexes that onPageSelected and the radio handler rely
        // on: 0 for the first list, 1 for the second.
        this.pageViews.add(this.firstPage);
        this.pageViews.add(this.secondPage);


        this.pagerAdapter = new MyPagerAdapter(this.pageViews);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        this.viewPager.setAdapter(this.pagerAdapter);
        // A swipe checks the matching tab and recolours both tabs, black for the selected one and
        // grey (69, 69, 69) for the other. It then calls that tab's loader, whose null-adapter
        // guard makes repeat visits do nothing.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    firstTab.setChecked(true);
                    firstTab.setTextColor(Color.rgb(0, 0, 0));
                    secondTab.setTextColor(Color.rgb(69, 69, 69));
                    loadFirstTab();
                } else if (i == 1) {
                    secondTab.setChecked(true);
                    secondTab.setTextColor(Color.rgb(0, 0, 0));
                    firstTab.setTextColor(Color.rgb(69, 69, 69));
                    loadSecondTab();
                } else {
                    // Any other index is treated as the first tab.
                    firstTab.setChecked(true);
                    firstTab.setTextColor(Color.rgb(0, 0, 0));
                    secondTab.setTextColor(Color.rgb(69, 69, 69));
                    loadFirstTab(); // Default load first list
                }

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Set tab listeners
        this.radioGroup = (RadioGroup) this.findViewById(R.id.tabs_rg);
        // Tapping a tab moves the pager and recolours the tabs. Loading is left to the pager's
        // page-selected callback above.
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int id) {

                switch (id) {
                    case R.id.firstTab:
                        viewPager.setCurrentItem(0);
                        firstTab.setTextColor(Color.rgb(0, 0, 0));
                        secondTab.setTextColor(Color.rgb(69, 69, 69));
                        break;
                    case R.id.secondTab:
                        viewPager.setCurrentItem(1);
                        secondTab.setTextColor(Color.rgb(0, 0, 0));
                        firstTab.setTextColor(Color.rgb(69, 69, 69));
                        break;
                    default:
                        viewPager.setCurrentItem(0);
                        firstTab.setTextColor(Color.rgb(0, 0, 0));
                        secondTab.setTextColor(Color.rgb(69, 69, 69));
                        break;
                }
            }
        });

        // The first tab is checked and loaded directly at start, since loadFirstTab is what sends
        // the first request. Its guard keeps a later selection of page 0 from requesting again.
        this.firstTab.setChecked(true);
        this.firstTab.setTextColor(Color.rgb(0, 0, 0));
        this.secondTab.setTextColor(Color.rgb(69, 69, 69));
        this.loadFirstTab();
    }
}

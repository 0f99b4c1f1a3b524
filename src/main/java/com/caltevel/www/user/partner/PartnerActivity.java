/*
 * Shows a paged list of partners fetched through NearManager, and opens ServiceActivity for a
 * tapped entry. onCreate inflates the layout, and initViews wires the title bar, list, adapter and
 * listeners before requesting the first page. Pull-to-refresh and load-more only change the shared
 * page counter and then call loadPartners. PartnerListListener receives each asynchronous result:
 * it clears the adapter on page 1, appends the rows and sets the list footer, or on failure rolls
 * page back and reports the message. Each static listener class keeps the activity passed to its
 * constructor and works directly on its fields.
 */
package com.caltevel.www.user.partner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.service.managers.NearManager;
import com.drabeno.util.ToastMakeText;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.ServiceActivity;
import com.caltevel.www.adapter.BasicAdapter;
import com.caltevel.www.adapter.PartnerAdapter;
import com.caltevel.www.entity.Partner;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

/**
 * 合作伙伴
 */
public class PartnerActivity extends DrabenoActivity implements View.OnClickListener {
    /**
     * Self-reference used by initViews and by PartnerClickListener (as activity.activity) as the
     * Context for views and intents.
     */
    PartnerActivity activity = this;

    private Button backButton;
    private Button moreButton;

    MyListView listView;
    PartnerAdapter adapter;
    /**
     * One-based page number; reset to 1 by pull-to-refresh, incremented by load-more and rolled
     * back when a load-more fails.
     */
    int page = 1;
    /**
     * Number of items requested per page; PartnerListListener also compares the returned count
     * against it to choose the footer state.
     */
    int pageSize = 15;

    private final int requestCode = 130;

    private void initViews() {
        moreButton = (Button) activity.findViewById(R.id.rightButton);
        moreButton.setVisibility(View.GONE);

        backButton = (Button) activity.findViewById(R.id.leftButton);
        backButton.setBackgroundResource(R.drawable.back_selector);
        backButton.setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.actionbarTitle);
        titleTextView.setText("合作伙伴");
        listView = (MyListView) findViewById(R.id.contentList);
        adapter = new PartnerAdapter(activity);
        listView.setAdapter(adapter);
        // These listeners only change page before calling loadPartners, so page already holds the
        // wanted value when the request is built.
        listView.setonRefreshListener(new RefreshListener(this));
        listView.setOnMoreListener(new LoadMoreListener(this));

        adapter.setOnClickDataPress(new PartnerClickListener(this));

        // Page 1 is requested as soon as the views exist; its result arrives later in
        // PartnerListListener.
        loadPartners();
    }

    /**
     * page is read when this runs, so callers update it first; each request gets its own
     * PartnerListListener.
     */
    final void loadPartners() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        NearManager.getInstance().getPartnerList(params, new PartnerListListener(this));
    }

    /*
    * 返回结果
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_mine);
        initViews();
    }

    static class RefreshListener implements com.drabeno.widget.MyListView.OnRefreshListener {
        final PartnerActivity activity;

        RefreshListener(PartnerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            activity.page = 1;
            activity.loadPartners();
        }
    }

    static class LoadMoreListener implements com.drabeno.widget.MyListView.OnMoreListener {
        final PartnerActivity activity;

        LoadMoreListener(PartnerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadMore() {
            // Advanced before the request; if it fails, OnAsynRequestFail steps page back so the
            // same page is asked for again.
            ++activity.page;
            // Footer status 0 is set before sending; the result or failure handler later replaces
            // it with 1 or -1.
            activity.listView.setFooterStatus(0);
            activity.loadPartners();
        }

        @Override
        public void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount, int lastItemState) {
        }
    }

    static class PartnerClickListener implements BasicAdapter.OnClickDataPress {
        final PartnerActivity activity;

        PartnerClickListener(PartnerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(DrabenoEntity_I data, int position) {
            // Every item from PartnerAdapter is cast to Partner; its title, url and logo go to
            // ServiceActivity along with from set to 2.
            Partner partner = (Partner) data;
            Intent intent = new Intent(activity.activity, ServiceActivity.class);
            intent.putExtra("from", 2);
            intent.putExtra("title", partner.title);
            intent.putExtra("url", partner.url);
            intent.putExtra("image_url", partner.logo);
            activity.activity.startActivity(intent);
        }
    }

    static class PartnerListListener implements DrabenoManager_I.OnAsynGetListListener {
        final PartnerActivity activity;

        PartnerListListener(PartnerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void OnGetListDone(ArrayList<DrabenoEntity_I> arrayList) {
            // On page 1, existing rows are cleared only when new rows arrived, so an empty first
            // page keeps what the list already showed; the refresh indicator is ended either way.
            int size = arrayList.size();
            if (activity.page == 1) {
                if (size > 0) {
                    activity.adapter.clear();
                }

                activity.listView.onRefreshComplete();
            }

            // A full page sets footer 1 and a short one sets -1: with pageSize 15, 15 items give 1
            // and 7 items give -1.
            if (size >= activity.pageSize) {
                activity.listView.setFooterStatus(1);
            } else if (size < activity.pageSize) {
                activity.listView.setFooterStatus(-1);
            }

            // Rows are appended after the footer update; on page 1 this follows the clear above,
            // so a refresh replaces the list.
            activity.adapter.addList(arrayList, false);
        }

        @Override
        public void OnAsynRequestFail(String code, String msg) {
            if(activity != null) {
                // Undoes the load-more increment: if page 3 fails, page returns to 2 and the next
                // load-more asks for 3 again. Page 1 is left as it is.
                if (activity.page > 1) {
                    activity.page--;
                }
                // While the activity is not finishing, the message is toasted, the refresh
                // indicator is stopped and the footer is set to 1, the same state a full page
                // gives.
                if(!activity.isFinishing()) {
                    new ToastMakeText(activity).showToast(msg);
                    activity.listView.onRefreshComplete();
                    activity.listView.setFooterStatus(1);
                    // For code "-1" the message is also passed to activity.Toast, so it is shown a
                    // second time.
                    if(code.equals("-1")) {
                        activity.Toast(msg);
                    }
                }
            }
        }
    }
}

package com.caltevel.www.user.partner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.service.managers.NearManager;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.PartnerAdapter;
import com.loopj.android.http.RequestParams;

/**
 * 合作伙伴
 */
public class PartnerActivity extends DrabenoActivity implements View.OnClickListener {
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
     * Also the threshold the list callback uses to decide whether more pages may exist.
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
        listView.setonRefreshListener(new PartnerActivity$1(this));
        listView.setOnMoreListener(new PartnerActivity$2(this));

        adapter.setOnClickDataPress(new PartnerActivity$3(this));

        // The first page is requested as soon as the views are wired, so page is 1 here.
        loadPartners();
    }

    /**
     * Package-private so the listener classes can call it; it reads page at call time, so set page
     * before calling.
     */
    final void loadPartners() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        NearManager.getInstance().getPartnerList(params, new PartnerActivity$4(this));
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
}

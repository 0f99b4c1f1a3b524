package com.caltevel.www.user.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.service.managers.NearManager;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.NearbyAdapter;
import com.caltevel.www.entity.NearHintMsg;
import com.loopj.android.http.RequestParams;

/**
 * 周边详情
 */
public class NearDetailActiviy extends DrabenoActivity implements View.OnClickListener {
    private Button backButton;
    private Button moreButton;

    MyListView listView;
    NearbyAdapter adapter;
    int page = 1;
    /**
     * Page size sent with each request; this screen has no load-more, so only pull-to-refresh
     * reloads.
     */
    private int pageSize = 15;

    private final int requestCode = 130;

    /**
     * Set in onCreate from the intent, or replaced with an empty NearHintMsg, so loadComments
     * never sees null.
     */
    NearHintMsg hintMsg = null;

    private void initViews() {
        moreButton = (Button) findViewById(R.id.rightButton);
        moreButton.setVisibility(View.GONE);

        backButton = (Button) findViewById(R.id.leftButton);
        backButton.setBackgroundResource(R.drawable.back_selector);
        backButton.setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.actionbarTitle);
        titleTextView.setText("周边详情");
        listView = (MyListView) findViewById(R.id.contentList);
        adapter = new NearbyAdapter(this);
        adapter.setDetailMode(true);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        // Footer status 2 is set once here and nothing on this screen changes it except a failed
        // request.
        listView.setFooterStatus(2);
        listView.setonRefreshListener(new NearDetailActiviy$1(this));

        loadComments();
    }

    final void loadComments() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        // The nid from the passed message selects which post's details are loaded.
        params.put("nid", hintMsg.nid);
        NearManager.getInstance().getNearDetailList(params, new NearDetailActiviy$2(this));
    }

    /**
     * Returns the received hintMsg to the caller with RESULT_OK; NewMsgHintActivity reads its
     * position to drop the row.
     */
    final void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("nearHintMsg", hintMsg);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns a result instead of just finishing.
        finishWithResult();
    }

    /*
    * 返回结果
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finishWithResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_detail);
        // With no logged-in user, the layout is shown but no views are wired and nothing is
        // loaded.
        if (user == null) { // 用户信息为空时不加载页面
            return;
        }

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            hintMsg = (NearHintMsg) bundle.getSerializable("nearHintMsg");
        }

        if (hintMsg == null) {
            hintMsg = new NearHintMsg();
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows the comment thread for one nearby post, identified by the NearHintMsg in the intent, and
 * hands that NearHintMsg back to the caller on closing. onCreate reads the extra or falls back to
 * an empty NearHintMsg; initViews sets up the list in detail mode and requests comments, and
 * DetailListListener fills the adapter. When a non-empty list arrives, a CommentBoxDialog opens to
 * reply to the first item, addressed to the post's author. A back press, the back button and a
 * sent comment all end in finishWithResult.
 */
package com.caltevel.www.user.post;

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
import com.caltevel.www.adapter.NearbyAdapter;
import com.caltevel.www.entity.NearHintMsg;
import com.caltevel.www.entity.NearMsg;
import com.caltevel.www.nearby.CommentBoxDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 周边详情
 */
public class NearDetailActiviy extends DrabenoActivity implements View.OnClickListener {
    private Button backButton;
    private Button moreButton;

    MyListView listView;
    NearbyAdapter adapter;
    /**
     * Within this file page is only ever set to 1, by pull-to-refresh; no load-more listener is
     * registered.
     */
    int page = 1;
    private int pageSize = 15;

    private final int requestCode = 130;

    /**
     * Taken from the "nearHintMsg" extra: its nid selects the comments, its uid and nickname
     * address the reply, and it is returned by finishWithResult.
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
        // Footer starts at status 2, and with only a refresh listener set, the list asks for no
        // further pages.
        listView.setFooterStatus(2);
        listView.setonRefreshListener(new RefreshListener(this));

        loadComments();
    }

    final void loadComments() {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        // hintMsg must be non-null here; onCreate ensures this by substituting an empty
        // NearHintMsg, whose nid is then sent as it is.
        params.put("nid", hintMsg.nid);
        NearManager.getInstance().getNearDetailList(params, new DetailListListener(this));
    }

    /**
     * Writes hintMsg back under the same "nearHintMsg" key it arrived with and always reports
     * RESULT_OK; NewMsgHintActivity reads this key in its onActivityResult.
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
        // Returning here skips initViews, so listView, adapter and hintMsg stay null and no
        // request is made.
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

    static class RefreshListener implements com.drabeno.widget.MyListView.OnRefreshListener {
        final NearDetailActiviy activity;

        RefreshListener(NearDetailActiviy activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            activity.page = 1;
            activity.loadComments();
        }
    }

    static class DetailListListener implements DrabenoManager_I.OnAsynGetListListener {
        final NearDetailActiviy activity;

        DetailListListener(NearDetailActiviy activity) {
            this.activity = activity;
        }

        @Override
        public void OnGetListDone(ArrayList<DrabenoEntity_I> arrayList) {
            // Results that arrive after the screen has begun finishing are dropped.
            if (activity == null || activity.isFinishing())
                return;

            // A null list counts as size 0, so the page-1 branch below still ends the refresh
            // indicator.
            int size = arrayList != null ? arrayList.size() : 0;

            if (activity.page == 1) {
                if (size > 0) {
                    activity.adapter.clear();
                }
                activity.listView.onRefreshComplete();
            }

            // Each non-empty result, including one from pull-to-refresh, opens a new reply dialog.
            if (arrayList != null && arrayList.size() > 0) {
                activity.adapter.addList(arrayList, false);

                // The first returned item is taken as the message being replied to and must be a
                // NearMsg; the reply goes to hintMsg's uid, with a hint built from its nickname.
                final NearMsg msg = (NearMsg) arrayList.get(0);
                CommentBoxDialog commentBoxDialog = new CommentBoxDialog(activity, R.style.CommentBoxDialog);
                commentBoxDialog.msgId = msg.id; // 要评论留言的id
                commentBoxDialog.toUid = activity.hintMsg.uid; // 给哪个用户留言
                commentBoxDialog.hint = "回复" + activity.hintMsg.nickname;
                commentBoxDialog.nearMsg = msg;
                commentBoxDialog.showDialog();

                // The listener is attached after showDialog; CommentSentListener reaches the
                // activity through this DetailListListener.
                commentBoxDialog.setCommentListener(new CommentSentListener(this));
            }
        }

        @Override
        public void OnAsynRequestFail(String code, String msg) {
            // Unlike PartnerActivity, page is not rolled back here.
            if(activity != null) {
                if(!activity.isFinishing()) {
                    new ToastMakeText(activity).showToast(msg);
                    activity.listView.onRefreshComplete();
                    activity.listView.setFooterStatus(1);
                    if(code.equals("-1")) {
                        activity.Toast(msg);
                    }
                }
            }
        }

        /**
         * Holds the DetailListListener, not the activity, and reaches finishWithResult through its
         * activity field, so a sent comment returns hintMsg just as a back press does.
         */
        static class CommentSentListener implements CommentBoxDialog.CommentListener {
            final DetailListListener listener;

            CommentSentListener(DetailListListener listener) {
                this.listener = listener;
            }

            @Override
            public void onComment(JSONObject object) {
                // 评论回调后带结果关闭页面
                this.listener.activity.finishWithResult();
            }
        }
    }
}

/*
 * Lists the new-message hints kept by ChatManager and clears them when the screen is left.
 * initViews copies ChatManager's NearHintMsg list into the adapter once, and no network request is
 * made. A back press, the back button and the clear button all run clearAndFinish, which clears
 * the hints, sends the "roster.like_comment_action" broadcast and finishes. A RESULT_OK result for
 * request 10001 carrying a NearHintMsg removes that hint's row.
 */
package com.caltevel.www.user.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drabeno.basic.DrabenoActivity;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.service.managers.ChatManager;
import com.drabeno.widget.MyListView;
import com.caltevel.www.R;
import com.caltevel.www.adapter.NewMsgHintAdapter;
import com.caltevel.www.entity.NearHintMsg;

import java.util.ArrayList;

/**
 * 新消息提示
 */
public class NewMsgHintActivity extends DrabenoActivity implements View.OnClickListener {
    /**
     * Self-reference used as the Context for view lookups and the adapter.
     */
    private NewMsgHintActivity activity = this;

    private Button backButton;
    private Button clearButton;

    private MyListView listView;
    private NewMsgHintAdapter adapter;

    private final int requestCode = 130;

    private void initViews() {
        clearButton = (Button) activity.findViewById(R.id.rightButton);
        clearButton.setText("清除");
        clearButton.setOnClickListener(new ClearClickListener(this));

        backButton = (Button) activity.findViewById(R.id.leftButton);
        backButton.setBackgroundResource(R.drawable.back_selector);
        backButton.setOnClickListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.actionbarTitle);
        titleTextView.setText("信息");
        listView = (MyListView) findViewById(R.id.contentList);
        adapter = new NewMsgHintAdapter(activity);
        listView.setAdapter(adapter);

        ArrayList<NearHintMsg> arrayList = ChatManager.getInstance().getNearHintMsgList();
        // Hints are copied into a DrabenoEntity_I list to match addList's element type; a null or
        // empty source still passes an empty list to the adapter.
        ArrayList<DrabenoEntity_I> arrayList1 = new ArrayList<DrabenoEntity_I>();
        if (arrayList != null && arrayList.size() > 0) {
            arrayList1.addAll(arrayList);
        }
        adapter.addList(arrayList1, false);
    }

    final void clearAndFinish() {
        // Clearing happens on every way out of this screen, before the broadcast is sent and the
        // activity finishes.
        ChatManager.getInstance().clearNearHintMsg(0);
        // 发送点赞评论广播
        Intent intent = new Intent();
        intent.setAction("roster.like_comment_action");
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        clearAndFinish();
    }

    /*
    * 返回结果
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is handled; any other result is ignored.
        switch (requestCode) {
            case 10001:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        // The key matches the one NearDetailActiviy.finishWithResult writes; the
                        // row removed is the one at the hint's position field, so that index must
                        // still match the adapter.
                        NearHintMsg hintMsg = (NearHintMsg) bundle.getSerializable("nearHintMsg");
                        adapter.remove(hintMsg.position);
                        ArrayList<DrabenoEntity_I> result = adapter.getList();
                        // Once the last row is removed, the footer is set to -1.
                        if (result == null || result.size() <= 0) {
                            listView.setFooterStatus(-1);
                        }
                    }
                }
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                clearAndFinish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_hint);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    static class ClearClickListener implements View.OnClickListener {
        final NewMsgHintActivity activity;

        ClearClickListener(NewMsgHintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.clearAndFinish();
        }
    }
}

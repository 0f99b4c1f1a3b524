package com.caltevel.www.gov.ap;

import com.caltevel.www.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drabeno.basic.DrabenoAlertDialog;
import com.caltevel.www.little.secretary.AskedQuestionsFragment;
import com.caltevel.www.little.secretary.SystemMsgFragment;

/**
 * Screen with three tabs (system messages, notices, questions), each shown as a fragment inside
 * tabContent.
 */
public class LittleSecretaryGovActivity extends FragmentActivity {
    private Button hiddenButton;
    private TextView titleView;
    private Button backButton;

    FragmentManager fragmentManager;
    SystemMsgFragment systemMsgFragment;
    GovernmentNoticeFragment noticeFragment;
    AskedQuestionsFragment faqFragment;

    RadioButton systemMsgTab;
    private RadioButton noticeTab;
    private RadioButton askTab;
    LinearLayout hintLayout;
    /**
     * Index 0 is system messages, 1 is notices, 2 is questions; a null slot means that fragment
     * has not been added yet.
     */
    Fragment [] fragments;

    private Handler handler = new LittleSecretaryGovActivity$1(this);

    private BroadcastReceiver noticeReceiver = new LittleSecretaryGovActivity$2(this);

    /**
     * Checked tabs get the accent colour and the rest the dark grey; tab click handlers call this
     * to refresh the tab colours.
     */
    final void updateTabColors() {
        if(systemMsgTab != null) {
            if(!systemMsgTab.isChecked())
                systemMsgTab.setTextColor(0xff323232);
            else
                systemMsgTab.setTextColor(0xff53cac3);
        }

        if(noticeTab != null) {
            if(!noticeTab.isChecked())
                noticeTab.setTextColor(0xff323232);
            else
                noticeTab.setTextColor(0xff53cac3);
        }

        if(askTab != null) {
            if(!askTab.isChecked())
                askTab.setTextColor(0xff323232);
            else
                askTab.setTextColor(0xff53cac3);
        }
    }

    /**
     * Any stored count above 0 counts as unread; a missing key reads as 0.
     */
    final boolean hasUnreadHint() {
        SharedPreferences settings = getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE);
        return settings.getLong("hintCount", 0) > 0l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_little_secretary_gov);
        fragmentManager = getSupportFragmentManager();
        fragments = new Fragment[3];

        /**
         * Initialize the actionbar.
         */
        backButton = (Button) findViewById(R.id.backBtn);
        titleView = (TextView) findViewById(R.id.barTitle);
        titleView.setText(getResources().getString(R.string.gov_name));

        hiddenButton = (Button) findViewById(R.id.adminListBtn);
        hiddenButton.setVisibility(View.GONE);
        backButton.setBackgroundResource(R.drawable.navi_back_btn_white);

        backButton.setOnClickListener(new LittleSecretaryGovActivity$3(this));
        systemMsgTab = (RadioButton) findViewById(R.id.tabSystemMsg);
        // Makes the system message list start again from its first page.
        SystemMsgFragment.nextPage = 1;
        systemMsgTab.setOnClickListener(new LittleSecretaryGovActivity$4(this));

        hintLayout = (LinearLayout)findViewById(R.id.systemHintLayout);

        // INVISIBLE rather than GONE keeps the layout space while hiding the mark.
        if (hasUnreadHint()) {
            hintLayout.setVisibility(View.VISIBLE);
        } else {
            hintLayout.setVisibility(View.INVISIBLE);
        }

        noticeTab = (RadioButton) findViewById(R.id.tabOnlineNotice);

        noticeTab.setOnClickListener(new LittleSecretaryGovActivity$5(this));

        askTab = (RadioButton) findViewById(R.id.tabAskedQuestions);

        askTab.setOnClickListener(new LittleSecretaryGovActivity$6(this));

        DrabenoAlertDialog.loadDialog(this);
        // Message 17 adds the first tab one second later; removing first keeps only one pending.
        handler.removeMessages(17);
        handler.sendEmptyMessageDelayed(17, 1000);

        // Register notice update broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("gov.notice.msg.update");
        filter.addAction("has_gov_unread_notice_msg");

        // Must be balanced by the unregisterReceiver call in onDestroy.
        registerReceiver(noticeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        DrabenoAlertDialog.closeDialog();
        unregisterReceiver(noticeReceiver);

        try {
            // Commits an empty transaction, allowing state loss; any failure is only logged.
            fragmentManager.beginTransaction().commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

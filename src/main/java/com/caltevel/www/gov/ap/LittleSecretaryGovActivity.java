package com.caltevel.www.gov.ap;

import com.caltevel.www.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.http.HttpUtil;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.interfaces.OnBackListener;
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

    private Handler handler = new DelayedStartHandler(this);

    private BroadcastReceiver noticeReceiver = new NoticeUpdateReceiver(this);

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

        backButton.setOnClickListener(new BackClickListener(this));
        systemMsgTab = (RadioButton) findViewById(R.id.tabSystemMsg);
        // Makes the system message list start again from its first page.
        SystemMsgFragment.nextPage = 1;
        systemMsgTab.setOnClickListener(new SystemMsgTabClickListener(this));

        hintLayout = (LinearLayout)findViewById(R.id.systemHintLayout);

        // INVISIBLE rather than GONE keeps the layout space while hiding the mark.
        if (hasUnreadHint()) {
            hintLayout.setVisibility(View.VISIBLE);
        } else {
            hintLayout.setVisibility(View.INVISIBLE);
        }

        noticeTab = (RadioButton) findViewById(R.id.tabOnlineNotice);

        noticeTab.setOnClickListener(new NoticeTabClickListener(this));

        askTab = (RadioButton) findViewById(R.id.tabAskedQuestions);

        askTab.setOnClickListener(new AskTabClickListener(this));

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

    /**
     * On message 17, adds the system message fragment if none exists yet and checks its tab.
     */
    static class DelayedStartHandler extends Handler {
        final LittleSecretaryGovActivity activity;

        DelayedStartHandler(final LittleSecretaryGovActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Skips work once the activity is finishing, since the delay may outlast it.
            if((activity != null && !activity.isFinishing()) && Integer.valueOf(17).equals(Integer.valueOf(msg.what))) {
                if(null == activity.systemMsgFragment) {
                    activity.fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction tx = null;
                    // Only slot 0 is set: a tab added by a click in the first second stays in its slot.
                    activity.systemMsgFragment = SystemMsgFragment.getInstance(new DelayedStartBackListener(this));
                    activity.fragments[0] = activity.systemMsgFragment;
                    try {
                        // The numeric container id is used directly here, while the click handlers use
                        // R.id.tabContent.
                        tx = activity.fragmentManager.beginTransaction().add(R.id.Little_secretary_content, activity.systemMsgFragment).show(activity.systemMsgFragment);
                        tx.commitAllowingStateLoss();
                        activity.systemMsgTab.setChecked(true);
                        activity.updateTabColors();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Back from the system message tab created by the delayed start closes the activity.
     */
    static class DelayedStartBackListener implements OnBackListener {
        final DelayedStartHandler handler;

        DelayedStartBackListener(final DelayedStartHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onBack() {
            handler.activity.finish();
        }
    }

    /**
     * Keeps the unread mark in step with notice broadcasts.
     */
    static class NoticeUpdateReceiver extends BroadcastReceiver {
        final LittleSecretaryGovActivity activity;

        NoticeUpdateReceiver(final LittleSecretaryGovActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if(intent.getAction().equals("gov.notice.msg.update")) {
                if(activity.hasUnreadHint()) {
                    // 0 is View.VISIBLE and 4 is View.INVISIBLE.
                    activity.hintLayout.setVisibility(0);
                } else {
                    activity.hintLayout.setVisibility(4);
                }
            }else if("has_gov_unread_notice_msg".equals(intent.getAction())){
                // Set the unread message mark as 'true'.
                activity.getSharedPreferences("system_gov_notice", Context.MODE_PRIVATE).edit().putLong("hintCount", 1l).commit();
                // The flag is written to two preference files, and only system_gov_notice is read by
                // hasUnreadHint.
                activity.getSharedPreferences("systemSetting", Context.MODE_PRIVATE).edit().putLong("hintCount", 1l).commit();
            }
        }
    }

    /**
     * Back button handler; closes the activity.
     */
    static class BackClickListener implements View.OnClickListener {
        final LittleSecretaryGovActivity activity;

        BackClickListener(final LittleSecretaryGovActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {
            activity.finish();
        }
    }

    /**
     * Shows the system message tab: first hides every added fragment, then shows or adds slot 0.
     */
    static class SystemMsgTabClickListener implements View.OnClickListener {
        final LittleSecretaryGovActivity activity;

        SystemMsgTabClickListener(final LittleSecretaryGovActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {
            activity.updateTabColors();
            // Each visit restarts the message list at its first page.
            SystemMsgFragment.nextPage = 1;
            FragmentTransaction tx = null;
            try {
                tx = activity.fragmentManager.beginTransaction();
                for (int i = 0; activity.fragments != null && i < activity.fragments.length; i++) {
                    if (activity.fragments[i] != null)
                        tx = tx.hide(activity.fragments[i]);
                }
                // Hiding is committed apart so a failure there still lets the show step run.
                tx.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tx = null;
            try {
                tx = activity.fragmentManager.beginTransaction();
                if (activity.fragments != null && activity.fragments[0] != null)
                    tx = tx.show(activity.fragments[0]);
                else if (activity.fragments != null){
                    // Reuses the fragment made by the delayed start if it exists, so the same instance
                    // is not made twice.
                    if(null == activity.systemMsgFragment) {
                        activity.systemMsgFragment = SystemMsgFragment.getInstance(new SystemMsgBackListener(this));
                    }
                    tx = tx.add(R.id.Little_secretary_content, activity.systemMsgFragment).show(activity.systemMsgFragment);
                    activity.fragments[0] = activity.systemMsgFragment;
                }
                tx.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back from a system message fragment made on tab click closes the activity.
     */
    static class SystemMsgBackListener implements OnBackListener {
        final SystemMsgTabClickListener clickListener;

        SystemMsgBackListener(final SystemMsgTabClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onBack() {
            clickListener.activity.finish();
        }
    }

    /**
     * Shows the notice tab, clears the unread mark, and adds the notice fragment on first visit.
     */
    static class NoticeTabClickListener implements View.OnClickListener {
        final LittleSecretaryGovActivity activity;

        NoticeTabClickListener(final LittleSecretaryGovActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {
            activity.updateTabColors();
            // Hide the red mark.
            activity.hintLayout.setVisibility(4);
            FragmentTransaction tx = null;
            try {
                tx = activity.fragmentManager.beginTransaction();
                for (int i = 0; activity.fragments != null && i < activity.fragments.length; i++) {
                    if (activity.fragments[i] != null)
                        tx = tx.hide(activity.fragments[i]);
                }
                // Hiding is committed separately from showing, as in the other tabs.
                tx.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tx = null;
            try {
                tx = activity.fragmentManager.beginTransaction();
                if (activity.fragments != null && activity.fragments[1] != null)
                    tx = tx.show(activity.fragments[1]);
                else if (activity.fragments != null) {
                    // The fragment is kept on the activity, so it is created only once.
                    if (activity.noticeFragment == null) {
                        activity.noticeFragment = GovernmentNoticeFragment.getInstance(new NoticeBackListener(this));
                    }
                    tx = tx.add(R.id.Little_secretary_content, activity.noticeFragment)
                            .show(activity.noticeFragment);
                    activity.fragments[1] = activity.noticeFragment;
                }
                tx.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back from a notice fragment closes the activity.
     */
    static class NoticeBackListener implements OnBackListener {
        final NoticeTabClickListener clickListener;

        NoticeBackListener(final NoticeTabClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onBack() {
            clickListener.activity.finish();
        }
    }

    /**
     * Shows the question tab and sets its url argument on every click before showing it.
     */
    static class AskTabClickListener implements View.OnClickListener {
        final LittleSecretaryGovActivity activity;

        AskTabClickListener(final LittleSecretaryGovActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(final View view) {
            activity.updateTabColors();
            FragmentTransaction tx = null;
            try {
                tx = activity.fragmentManager.beginTransaction();
                for (int i = 0; activity.fragments != null && i < activity.fragments.length; i++) {
                    if (activity.fragments[i] != null)
                        tx = tx.hide(activity.fragments[i]);
                }
                tx.commitAllowingStateLoss();
            } catch(Exception e) {
                e.printStackTrace();
            }
            tx = null;
            try {
                tx = activity.fragmentManager.beginTransaction();
                if (activity.faqFragment == null) {
                    activity.faqFragment = AskedQuestionsFragment.getInstance(new AskBackListener(this));
                }
                // Reset the url every time
                Bundle args = activity.faqFragment.getArguments();
                if(null == args) {
                    args = new Bundle();
                    args.putString("url", FieldVal.value(HttpUtil.buildServiceUrl("public/faq")));
                    activity.faqFragment.setArguments(args);
                } else {
                    args.putString("url", FieldVal.value(HttpUtil.buildServiceUrl("public/faq")));
                }
                // The url is set before the show, but a fragment already added only sees it if it
                // reads its arguments again.
                if(activity.fragments != null && activity.fragments[2] != null)
                    tx = tx.show(activity.fragments[2]);
                else if(activity.fragments != null ) {
                    tx = tx.add(R.id.Little_secretary_content, activity.faqFragment).show(activity.faqFragment);
                    activity.fragments[2] = activity.faqFragment;
                }
                tx.commitAllowingStateLoss();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back from the question fragment closes the activity.
     */
    static class AskBackListener implements OnBackListener {
        final AskTabClickListener clickListener;

        AskBackListener(final AskTabClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onBack() {
            clickListener.activity.finish();
        }
    }
}

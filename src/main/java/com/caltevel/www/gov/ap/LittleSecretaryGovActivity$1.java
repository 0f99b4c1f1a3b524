package com.caltevel.www.gov.ap;

import com.caltevel.www.R;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.caltevel.www.little.secretary.SystemMsgFragment;

/**
 * On message 17, adds the system message fragment if none exists yet and checks its tab.
 */
class LittleSecretaryGovActivity$1 extends Handler {
    final LittleSecretaryGovActivity activity;

    LittleSecretaryGovActivity$1(final LittleSecretaryGovActivity activity) {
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
                activity.systemMsgFragment = SystemMsgFragment.getInstance(new LittleSecretaryGovActivity$1$1(this));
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

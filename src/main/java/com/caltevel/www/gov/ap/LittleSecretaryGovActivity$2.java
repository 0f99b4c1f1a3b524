package com.caltevel.www.gov.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the unread mark in step with notice broadcasts.
 */
class LittleSecretaryGovActivity$2 extends BroadcastReceiver {
    final LittleSecretaryGovActivity activity;

    LittleSecretaryGovActivity$2(final LittleSecretaryGovActivity activity) {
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

package com.caltevel.www.gov.ap;

import com.caltevel.www.R;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.caltevel.www.little.secretary.SystemMsgFragment;

/**
 * Shows the system message tab: first hides every added fragment, then shows or adds slot 0.
 */
class LittleSecretaryGovActivity$4 implements View.OnClickListener {
    final LittleSecretaryGovActivity activity;

    LittleSecretaryGovActivity$4(final LittleSecretaryGovActivity activity) {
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
                    activity.systemMsgFragment = SystemMsgFragment.getInstance(new LittleSecretaryGovActivity$4$1(this));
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

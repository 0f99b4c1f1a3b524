package com.caltevel.www.gov.ap;

import com.caltevel.www.R;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * Shows the notice tab, clears the unread mark, and adds the notice fragment on first visit.
 */
class LittleSecretaryGovActivity$5 implements View.OnClickListener {
    final LittleSecretaryGovActivity activity;

    LittleSecretaryGovActivity$5(final LittleSecretaryGovActivity activity) {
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
                    activity.noticeFragment = GovernmentNoticeFragment.getInstance(new LittleSecretaryGovActivity$5$1(this));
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

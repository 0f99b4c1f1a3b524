package com.caltevel.www.gov.ap;

import com.caltevel.www.R;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.drabeno.http.HttpUtil;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.little.secretary.AskedQuestionsFragment;

/**
 * Shows the question tab and sets its url argument on every click before showing it.
 */
class LittleSecretaryGovActivity$6 implements View.OnClickListener {
    final LittleSecretaryGovActivity activity;

    LittleSecretaryGovActivity$6(final LittleSecretaryGovActivity activity) {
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
                activity.faqFragment = AskedQuestionsFragment.getInstance(new LittleSecretaryGovActivity$6$1(this));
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

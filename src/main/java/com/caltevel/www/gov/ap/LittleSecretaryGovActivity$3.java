package com.caltevel.www.gov.ap;

import android.view.View;

/**
 * Back button handler; closes the activity.
 */
class LittleSecretaryGovActivity$3 implements View.OnClickListener {
    final LittleSecretaryGovActivity activity;

    LittleSecretaryGovActivity$3(final LittleSecretaryGovActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.finish();
    }
}

package com.caltevel.www.gov.ap;

import com.caltevel.www.interfaces.OnBackListener;

/**
 * Back from the question fragment closes the activity.
 */
class LittleSecretaryGovActivity$6$1 implements OnBackListener {
    final LittleSecretaryGovActivity$6 clickListener;

    LittleSecretaryGovActivity$6$1(final LittleSecretaryGovActivity$6 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBack() {
        clickListener.activity.finish();
    }
}

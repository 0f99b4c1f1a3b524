package com.caltevel.www.gov.ap;

import com.caltevel.www.interfaces.OnBackListener;

/**
 * Back from a notice fragment closes the activity.
 */
class LittleSecretaryGovActivity$5$1 implements OnBackListener {
    final LittleSecretaryGovActivity$5 clickListener;

    LittleSecretaryGovActivity$5$1(final LittleSecretaryGovActivity$5 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBack() {
        clickListener.activity.finish();
    }
}

package com.caltevel.www.gov.ap;

import com.caltevel.www.interfaces.OnBackListener;

/**
 * Back from a system message fragment made on tab click closes the activity.
 */
class LittleSecretaryGovActivity$4$1 implements OnBackListener {
    final LittleSecretaryGovActivity$4 clickListener;

    LittleSecretaryGovActivity$4$1(final LittleSecretaryGovActivity$4 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBack() {
        clickListener.activity.finish();
    }
}

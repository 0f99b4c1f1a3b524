package com.caltevel.www.gov.ap;

import com.caltevel.www.interfaces.OnBackListener;

/**
 * Back from the system message tab created by the delayed start closes the activity.
 */
class LittleSecretaryGovActivity$1$1 implements OnBackListener {
    final LittleSecretaryGovActivity$1 handler;

    LittleSecretaryGovActivity$1$1(final LittleSecretaryGovActivity$1 handler) {
        this.handler = handler;
    }

    @Override
    public void onBack() {
        handler.activity.finish();
    }
}

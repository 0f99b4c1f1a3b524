package com.caltevel.www.user.partner;

import com.drabeno.widget.MyListView;

/**
 * Pull-to-refresh for the partner list.
 */
class PartnerActivity$1 implements com.drabeno.widget.MyListView$OnRefreshListener {
    final PartnerActivity activity;

    PartnerActivity$1(PartnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Page must be reset before loading so the callback treats the result as a refresh and
        // clears the old rows.
        activity.page = 1;
        activity.loadPartners();
    }
}

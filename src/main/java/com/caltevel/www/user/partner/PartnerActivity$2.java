package com.caltevel.www.user.partner;

import com.drabeno.widget.MyListView;

/**
 * Load-more handler; onListScroll is left empty.
 */
class PartnerActivity$2 implements com.drabeno.widget.MyListView$OnMoreListener {
    final PartnerActivity activity;

    PartnerActivity$2(PartnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request so loadPartners asks for the next page.
        ++activity.page;
        activity.listView.setFooterStatus(0);
        activity.loadPartners();
    }

    @Override
    public void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount, int lastItemState) {
    }
}

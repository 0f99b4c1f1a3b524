package com.caltevel.www.user.post;

import com.drabeno.widget.MyListView;

/**
 * Pull-to-refresh reloads the detail list from page 1.
 */
class NearDetailActiviy$1 implements com.drabeno.widget.MyListView$OnRefreshListener {
    final NearDetailActiviy activity;

    NearDetailActiviy$1(NearDetailActiviy activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Resetting page makes the callback clear the old rows.
        activity.page = 1;
        activity.loadComments();
    }
}

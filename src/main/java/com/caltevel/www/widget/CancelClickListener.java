/*
 * Click handler for the cancel button that closes the owning GovAppraiseDialog without reporting a
 * score or comment.
 */
package com.caltevel.www.widget;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final GovAppraiseDialog owner;

    CancelClickListener(GovAppraiseDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}

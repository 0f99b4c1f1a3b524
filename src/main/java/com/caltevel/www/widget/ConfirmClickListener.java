/*
 * Confirm-button handler that passes the checked radio button's tag as a score, plus the typed
 * comment, to the dialog's listener if set, then closes the dialog.
 */
package com.caltevel.www.widget;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final GovAppraiseDialog owner;

    ConfirmClickListener(GovAppraiseDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.confirmListener != null) {
            int score;
            if (owner.radioFirst.isChecked()) {
                score = Integer.parseInt(owner.radioFirst.getTag().toString());
            } else if (owner.radioSecond.isChecked()) {
                score = Integer.parseInt(owner.radioSecond.getTag().toString());
            } else {
                score = Integer.parseInt(owner.radioThird.getTag().toString());
            }
            owner.confirmListener.onConfirm(score, owner.commentEdit
                    .getText().toString());
        }
        owner.dismiss();
    }
}

package com.caltevel.www.user.post;

import android.view.View;

/**
 * The clear button clears all hints and closes, the same as going back.
 */
class NewMsgHintActivity$1 implements View.OnClickListener {
    final NewMsgHintActivity activity;

    NewMsgHintActivity$1(NewMsgHintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.clearAndFinish();
    }
}

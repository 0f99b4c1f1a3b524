package com.caltevel.www.user.post;

import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.util.ToastMakeText;
import com.caltevel.www.R;
import com.caltevel.www.entity.NearMsg;
import com.caltevel.www.nearby.CommentBoxDialog;

import java.util.ArrayList;

/**
 * Fills the detail list and opens a reply box aimed at the first entry.
 */
class NearDetailActiviy$2 implements DrabenoManager_I.OnAsynGetListListener {
    final NearDetailActiviy activity;

    NearDetailActiviy$2(NearDetailActiviy activity) {
        this.activity = activity;
    }

    @Override
    public void OnGetListDone(ArrayList<DrabenoEntity_I> arrayList) {
        // Results arriving after the screen is closing are dropped.
        if (activity == null || activity.isFinishing())
            return;

        // A null list is treated as empty.
        int size = arrayList != null ? arrayList.size() : 0;

        // As in the partner list, old rows are cleared only when page 1 returns data.
        if (activity.page == 1) {
            if (size > 0) {
                activity.adapter.clear();
            }
            activity.listView.onRefreshComplete();
        }

        if (arrayList != null && arrayList.size() > 0) {
            activity.adapter.addList(arrayList, false);

            // The first entry is taken as the message being replied to.
            final NearMsg msg = (NearMsg) arrayList.get(0);
            CommentBoxDialog commentBoxDialog = new CommentBoxDialog(activity, R.style.CommentBoxDialog);
            commentBoxDialog.msgId = msg.id; // 要评论留言的id
            // The reply goes to the user from the hint message, not to the author of the first
            // entry.
            commentBoxDialog.toUid = activity.hintMsg.uid; // 给哪个用户留言
            commentBoxDialog.hint = "回复" + activity.hintMsg.nickname;
            commentBoxDialog.nearMsg = msg;
            // The dialog opens on every non-empty load, including each refresh.
            commentBoxDialog.showDialog();

            commentBoxDialog.setCommentListener(new NearDetailActiviy$2$1(this));
        }
    }

    @Override
    public void OnAsynRequestFail(String code, String msg) {
        if(activity != null) {
            if(!activity.isFinishing()) {
                new ToastMakeText(activity).showToast(msg);
                activity.listView.onRefreshComplete();
                activity.listView.setFooterStatus(1);
                if(code.equals("-1")) {
                    activity.Toast(msg);
                }
            }
        }
    }
}

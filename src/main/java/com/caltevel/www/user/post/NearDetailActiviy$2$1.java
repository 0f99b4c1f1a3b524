package com.caltevel.www.user.post;

import com.caltevel.www.nearby.CommentBoxDialog;

import org.json.JSONObject;

/**
 * After a comment is sent, the screen closes and reports its result.
 */
class NearDetailActiviy$2$1 implements CommentBoxDialog.CommentListener {
    final NearDetailActiviy$2 listener;

    NearDetailActiviy$2$1(NearDetailActiviy$2 listener) {
        this.listener = listener;
    }

    @Override
    public void onComment(JSONObject object) {
        // 评论回调后带结果关闭页面
        this.listener.activity.finishWithResult();
    }
}

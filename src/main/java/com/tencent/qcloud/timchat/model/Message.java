/*
 * Base of every message kind shown in the chat list. It wraps the IM message and holds a
 * send-failed flag. It gives subclasses the shared steps of drawing a row: choosing the sender's
 * side, emptying a recycled bubble and showing the failure mark. Subclasses supply the summary
 * text, saving and showMessage.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

/**
 * 消息数据基类: one IM message as the chat screen shows it. Each kind fills the bubble of its side
 * in showMessage; getSummary is the one-line text of conversation lists; save keeps what the
 * message carries.
 */
public abstract class Message {

    /**
     * The wrapped IM message; it may be null, and then the message counts as not sent by the user.
     */
    protected TIMMessage message;

    /** Set by the chat screen when sending failed; showStatus then marks the bubble. */
    private boolean sendFailed;

    public TIMMessage getMessage() {
        return message;
    }

    /** Whether the signed-in user sent it (the right-hand side). */
    public boolean isSelf() {
        // Decides the side in getBubbleView and whether showStatus can show the failure mark.
        return message != null && message.isSelf();
    }

    public void setSendFailed(boolean sendFailed) {
        this.sendFailed = sendFailed;
    }

    /** The bubble of the message's side; shows that side's row and hides the other rows. */
    public RelativeLayout getBubbleView(ChatAdapter.ViewHolder viewHolder, Context context) {
        // The system-text line is hidden because a bubble row shows no system text.
        viewHolder.systemMessage.setVisibility(View.GONE);
        if (isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            return viewHolder.rightMessage;
        } else {
            viewHolder.leftPanel.setVisibility(View.VISIBLE);
            viewHolder.rightPanel.setVisibility(View.GONE);
            return viewHolder.leftMessage;
        }
    }

    /** Empties the (recycled) bubble so nothing of an earlier message stays in it. */
    public void clearView(ChatAdapter.ViewHolder viewHolder, Context context) {
        // Goes through getBubbleView, so clearing also sets the panel visibility for this
        // message's side.
        RelativeLayout bubble = getBubbleView(viewHolder, context);
        bubble.removeAllViews();
        // A recycled bubble could otherwise keep the click action of an earlier message.
        bubble.setOnClickListener(null);
    }

    /** Shows the failure mark next to an own message that could not be sent. */
    public void showStatus(ChatAdapter.ViewHolder viewHolder) {
        // A message from someone else never shows the mark, whatever the flag says.
        viewHolder.error.setVisibility(isSelf() && sendFailed ? View.VISIBLE : View.GONE);
    }

    /** 获取消息摘要 */
    public abstract String getSummary();

    /** 保存消息或消息文件 */
    public abstract void save();

    /** 显示消息 */
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context, int position);
}

/*
 * Wraps an IM message that carries text, either one received or a new one built from a string, and
 * draws it as a chat bubble. The bubble text and the summary are both the joined text of all its
 * text elements. showMessage rebuilds the bubble each time the row is bound. It turns a long press
 * into a broadcast that carries only the row position, which the chat screen maps back to a
 * message in its own list.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltevel.www.R;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

/**
 * 文本消息
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /** Builds an outgoing message of one text element. */
    public TextMessage(String s) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s);
        message.addElement(elem);
    }

    private String getText() {
        StringBuilder text = new StringBuilder();
        // Walks the elements from index 0 until getElement returns null, so the loop relies on
        // null to end the sequence. Elements that are not text, and texts that are null, are
        // skipped. For example, elements [text "a", image, text "b"] give "ab", and a null message
        // gives "".
        for (int i = 0; message != null && message.getElement(i) != null; i++) {
            TIMElem elem = message.getElement(i);
            if (elem instanceof TIMTextElem && ((TIMTextElem) elem).getText() != null) {
                text.append(((TIMTextElem) elem).getText());
            }
        }
        return text.toString();
    }

    @Override
    public String getSummary() {
        return getText();
    }

    @Override
    public void save() {

    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context, final int position) {
        // Runs before the new TextView is added, because every bind adds a fresh view to the
        // bubble.
        clearView(viewHolder, context);
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setBackgroundResource(isSelf() ? R.drawable.bubble_mine : R.drawable.bubble_mine2);
        text.setTextColor(context.getResources().getColor(isSelf() ? R.color.white : R.color.black33));
        text.setText(getText());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        getBubbleView(viewHolder, context).addView(text, lp);
        text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent msg = new Intent("tim_msg_onlong_click_event");
                // Only the list position travels in the broadcast, so the receiver has to look it
                // up in a list that is in the adapter's order at the time of the press.
                msg.putExtra("msgIndex", position);
                context.sendBroadcast(msg);
                return true;
            }
        });
        showStatus(viewHolder);
    }
}

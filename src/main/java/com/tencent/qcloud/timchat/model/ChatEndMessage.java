/*
 * Represents a custom chat message that marks the end of a conversation. The sending constructor
 * encodes the localized end text as JSON with custom_type 104 and attaches it to a new TIMMessage.
 * The receiving constructor wraps an existing message and an optional pre-parsed body. showMessage
 * shows the text in a styled TextView, parsing and caching the body on first display.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caltevel.www.R;
import com.caltevel.www.entity.ChatEndMsg;
import com.caltevel.www.entity.TIMCustomMsg;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

/**
 * 结束会话消息
 */
public class ChatEndMessage extends Message {

    /**
     * Used only to build the outgoing body and the summary; showMessage uses its own context
     * argument.
     */
    private Context mContext;
    private JsonObject jsonBody;

    public ChatEndMessage(Context context) {
        mContext = context;
        message = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(chatEndBody(mContext));
        // The element description uses the same localized text as the body. Unlike CardMessage,
        // the addElement result is not checked.
        customElem.setDesc(mContext.getString(R.string.chat_end));
        message.addElement(customElem);
    }
    public ChatEndMessage(Context context,TIMMessage message,JsonObject jsonBody) {
        this.message = message;
        mContext = context;
        this.jsonBody = jsonBody;
    }
    private byte[] chatEndBody(Context context){
        String data = "";
        String text = context.getString(R.string.chat_end);
        int custom_type  = 104;
        // The text is inserted as-is, giving {"body":{"msg":"…"},"custom_type":104}.
        data = "{\"body\":{\"msg\":\""+text+"\"},\"custom_type\":"+custom_type+"}";
        byte[] data_;
        try {
            data_ = data.getBytes("UTF-8");
        }catch (Exception e){
            e.printStackTrace();
            data_= data.getBytes();
        }
        return data_;
    }

    @Override
    public String getSummary() {
        // Wraps the localized text in brackets; without a context it falls back to the hard-coded
        // bracketed text.
        return mContext != null ? "["+mContext.getString(R.string.chat_end)+"]":"[本次会话已结束]";
    }

    /**
     * 显示消息
     *
     * @param holder  平台定义的界面单元，直接使用
     * @param context 显示消息的上下文，Activity动态加载消息单元界面时需要
     */
    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, Context context,int position) {
        clearView(holder,context);
        try{
            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Self messages get the mine bubble with white text; others get bubble_mine2 with
            // black33 text.
            text.setBackgroundResource(isSelf()?R.drawable.bubble_mine:R.drawable.bubble_mine2);
            text.setTextColor(context.getResources().getColor(isSelf()?R.color.white:R.color.black33));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            getBubbleView(holder, context).addView(text,lp);
            // Status is shown before the body is parsed, so a parse failure below still leaves the
            // status visible.
            showStatus(holder);
            //有消息实体
            if (message != null){
                Gson gson = new Gson();
                // Same lazy parse as the card message: element 0 data, then TIMCustomMsg.body,
                // cached in jsonBody for later rebinds.
                if(jsonBody == null){
                    TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
                    String data = new String(elem.getData());
                    TIMCustomMsg customMsg = gson.fromJson(data, TIMCustomMsg.class);
                    jsonBody  = customMsg.body;
                }

                ChatEndMsg textMsg = gson.fromJson(jsonBody, ChatEndMsg.class);
                try {
                    text.setText(textMsg.msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If setting the text throws, the view is left with empty text.
                    text.setText("");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void save() {

    }
}

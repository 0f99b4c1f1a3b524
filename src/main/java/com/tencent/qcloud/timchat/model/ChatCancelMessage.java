/*
 * Models a chat "recall" notice: a TIMMessage whose first element is a custom element holding JSON
 * of the form {"body":{"removeMsg":…,"tips":…},"custom_type":106}. One constructor wraps a
 * received message, optionally with its body already parsed; the other builds an outgoing message
 * from scratch. getNeedCancelMsgId and getSummary both parse the body from element 0 on first use
 * and cache it in jsonBody. showMessage hides both chat panels and shows getSummary as a system
 * line.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caltevel.www.R;
import com.caltevel.www.entity.TIMCustomMsg;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

/**
 * 聊天消息实体
 */
public class ChatCancelMessage extends Message {

    /**
     * May be null, in which case getSummary falls back to hard-coded text instead of string
     * resources.
     */
    private Context mContext;
    /**
     * Parsed "body" object; null until first read when not passed in, then filled from element 0
     * and reused by later calls.
     */
    private JsonObject jsonBody;

    public ChatCancelMessage(Context context, TIMMessage message,JsonObject body){
        this.message=message;
        this.mContext=context;
        this.jsonBody = body;
    }


    /**
     * Leaves jsonBody null, so later reads parse it back from the element data set here.
     */
    public ChatCancelMessage(Context context, String removeMsg,String tips){
        this.mContext=context;
        message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(chatCancelBody(context,removeMsg,tips));
        // The description is the same text getSummary produces for the sender's own recall.
        elem.setDesc(context.getString(R.string.chat_cancel_message)+context.getString(R.string.chat_cancel_message_me));
        message.addElement(elem);

    }


    /**
     * Example: removeMsg "a1", tips "Tom" gives
     * {"body":{"removeMsg":"a1","tips":"Tom"},"custom_type":106}. String.valueOf turns a null
     * argument into the text "null".
     */
    private byte[] chatCancelBody(Context context,String removeMsg,String tips) {
        // Gson escapes quotes and control characters in the values
        JsonObject body = new JsonObject();
        body.addProperty("removeMsg", String.valueOf(removeMsg));
        body.addProperty("tips", String.valueOf(tips));
        JsonObject payload = new JsonObject();
        payload.add("body", body);
        payload.addProperty("custom_type", 106);
        String data = payload.toString();
        try {
            byte[] bytes = data.getBytes("UTF-8");
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if the UTF-8 lookup throws; falls back to the platform default charset.
            byte[] bytes = data.getBytes();
            return bytes;
        }

    }


    /**
     * Returns the removeMsg value, "" when there is no message or anything throws, and null when
     * the body has no removeMsg field.
     */
    public String getNeedCancelMsgId() {

        try {
            if (message != null) {

                ChatCancelMsg chatCancelMsg = null;
                Gson gson = new Gson();
                if (jsonBody == null) {
                    // A first element that is not a TIMCustomElem throws ClassCastException, which
                    // the catch turns into "".
                    TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
                    TIMCustomMsg tHyhChat = gson.fromJson(new String(elem.getData()), TIMCustomMsg.class);
                    jsonBody = tHyhChat.body;
                }

                chatCancelMsg = gson.fromJson(jsonBody, ChatCancelMsg.class);

                return chatCancelMsg.removeMsg;
            }else{
                return "";
            }
        }catch (Exception e){
            return "";
        }
    }


    @Override
    public String getSummary() {

        // Kept only when message is null; every other path overwrites it.
        String message_content = "你撤回了一条消息";
        if (message != null){
            try {
                ChatCancelMsg chatCancelMsg = null;
                Gson gson = new Gson();
                if (jsonBody == null) {
                    TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
                    TIMCustomMsg tHyhChat = gson.fromJson(new String(elem.getData()), TIMCustomMsg.class);
                    jsonBody = tHyhChat.body;
                }

                chatCancelMsg = gson.fromJson(jsonBody, ChatCancelMsg.class);

                // Own recalls use fixed text; others put the quoted tips before the recall text,
                // e.g. tips "Tom" gives “Tom” followed by the resource string.
                if (message.isSelf()){
                    if (mContext!=null){
                        message_content = mContext.getString(R.string.chat_cancel_message)+mContext.getString(R.string.chat_cancel_message_me);
                    }else{
                        message_content ="你撤回了一条消息";
                    }
                }else{
                    if (mContext!=null){
                        message_content = "“"+chatCancelMsg.tips + "”"+mContext.getString(R.string.chat_cancel_message_me);
                    }else{
                        message_content = "“"+chatCancelMsg.tips +"”撤回了一条消息";
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
                // Parse failures drop the "you" wording, so the result fits either side.
                message_content="撤回了一条消息";
            }
        }
        return message_content;
    }


    @Override
    public void save() {

    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context, final int position) {


        try {

            // Both bubble panels are hidden so only the centered system line is visible.
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.GONE);
            viewHolder.systemMessage.setVisibility(View.VISIBLE);

            // getSummary runs twice here; the element data is decoded only once thanks to the
            // cached jsonBody, but the body is parsed by Gson on each call.
            if (TextUtils.isEmpty(getSummary())){
                viewHolder.systemMessage.setVisibility(View.GONE);
            }else {
                viewHolder.systemMessage.setText(getSummary());
            }

            showStatus(viewHolder);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}

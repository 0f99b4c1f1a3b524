/*
 * Builds and shows a custom chat message of custom_type 105 whose JSON body carries keywords and a
 * numeric hyhId inside one TIMMessage custom element. The outgoing constructor writes the payload
 * plus description, ext text and a raw-resource sound, then enables offline push only if the
 * element was added. showMessage clears the bubble, adds a centered styled TextView, and only then
 * parses the body from element 0, caching it in jsonBody, to fill in the keywords. getSummary
 * ignores the content and returns a fixed bracketed label.
 */
package com.tencent.qcloud.timchat.model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caltevel.www.R;
import com.caltevel.www.entity.ChatHyhMsg;
import com.caltevel.www.entity.TIMCustomMsg;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageOfflinePushSettings;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import java.io.File;

/**
 * 聊天消息实体
 */
public class HyhMessage extends Message {

    private Context mContext;
    /**
     * Null until showMessage first decodes element 0, unless supplied by the receiving
     * constructor.
     */
    private JsonObject jsonBody;

    public HyhMessage(Context context, TIMMessage message,JsonObject body){
        this.message=message;
        this.mContext=context;
        this.jsonBody = body;
    }


    public HyhMessage(Context context,String content,long hyhId){
        this.mContext=context;
        message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        // The element data is the JSON built by chatHyhBody; jsonBody stays null and is parsed
        // back lazily.
        elem.setData(chatHyhBody(context,content,hyhId));
        elem.setDesc(context.getString(R.string.chat_hyh_content));
        elem.setExt("[喊一喊有买家找您了]".getBytes());
        // Only the path of the android.resource URI is stored, i.e. "/" followed by the raw
        // resource id, not the full URI.
        elem.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + File.separator + File.separator
                + "com.caltevel.www" + File.separator
                + R.raw.hyh_alert).getPath().getBytes());
        // Push settings are attached only when addElement returns 0; any other result sends the
        // message without them.
        if (message.addElement(elem) == 0) {
            TIMMessageOfflinePushSettings offlinePushSettings = new TIMMessageOfflinePushSettings();
            offlinePushSettings.setDescr("[喊一喊有买家找您了]");
            // Unlike the element sound, the push sound gets the complete android.resource URI.
            offlinePushSettings.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + File.separator + File.separator
                    + "com.caltevel.www" + File.separator
                    + R.raw.hyh_alert));
            offlinePushSettings.setEnabled(true);  //打开离线推送
            message.setOfflinePushSettings(offlinePushSettings); //设置推送参数
        }

    }




    /**
     * Example: content "shoes", hyhId 7 gives
     * {"body":{"keywords":"shoes","hyhId":7},"custom_type":105}; a null content becomes the text
     * "null".
     */
    private byte[] chatHyhBody(Context context,String content,long hyhId) {
        // Gson escapes quotes and control characters in the values
        JsonObject body = new JsonObject();
        body.addProperty("keywords", String.valueOf(content));
        body.addProperty("hyhId", hyhId);
        JsonObject payload = new JsonObject();
        payload.add("body", body);
        payload.addProperty("custom_type", 105);
        String data = payload.toString();
        try {
            byte[] bytes = data.getBytes("UTF-8");
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            byte[] bytes = data.getBytes();
            return bytes;
        }

    }

    @Override
    public String getSummary() {
        // The same label as the outgoing element's description, wrapped in brackets; the literal
        // covers a null context.
        return  mContext!=null ? "["+ mContext.getString(R.string.chat_hyh_content)+"]" : "[喊一喊有买家找您了]";
    }



    @Override
    public void save() {

    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context, final int position) {

        clearView(viewHolder,context);


        try {
            TextView textView = new TextView(context);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Own and received messages differ only in background drawable and text colour.
            textView.setBackgroundResource(isSelf()?R.drawable.left_chat_hyh:R.drawable.right_chat_hyh);
            textView.setTextColor(context.getResources().getColor(isSelf() ? R.color.mainColor : R.color.next_button_color));


            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);


            // The view is attached before parsing, so a parse failure leaves an empty styled
            // bubble in place.
            getBubbleView(viewHolder,context).addView(textView,params);
            showStatus(viewHolder);


            if (message != null) {

                ChatHyhMsg chatHyhMsg = null;

                Gson gson = new Gson();
                // Assumes element 0 is a TIMCustomElem; otherwise the ClassCastException reaches
                // the outer catch.
                if (jsonBody == null) {
                    TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
                    TIMCustomMsg tHyhChat = gson.fromJson(new String(elem.getData()), TIMCustomMsg.class);
                    jsonBody = tHyhChat.body;
                }

                chatHyhMsg = gson.fromJson(jsonBody, ChatHyhMsg.class);

                try {
                    // Any failure setting keywords falls back to an empty string rather than
                    // aborting the view.
                    textView.setText(chatHyhMsg.keywords);
                }catch(Exception e) {
                    e.printStackTrace();
                    textView.setText("");
                }

            }

        }catch (Exception e){
            // Swallows view and parse errors so one bad message does not break the list.
            e.printStackTrace();
        }

    }
}

/*
 * Builds and displays a chat message that carries a user's contact card as a custom element. One
 * constructor turns a User into a JSON body and wraps it in a new TIMMessage; the other wraps a
 * received TIMMessage, optionally with an already-parsed body. showMessage parses the body lazily
 * from the message's first element, caches it in jsonBody, fills an inflated card layout and
 * attaches click and long-press handlers. The user field is shared between construction and the
 * click handler, which falls back to the logged-in user when it is still null.
 */
package com.tencent.qcloud.timchat.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.DrabenoService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caltevel.www.R;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.TIMCardMsg;
import com.caltevel.www.entity.TIMCustomMsg;
import com.caltevel.www.widget.ActivityCommon;
import com.caltevel.www.widget.YMDialog2;
import com.squareup.picasso.Picasso;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

/**
 * 名片消息
 */
public class CardMessage extends Message {

    /**
     * Only read for getSummary's string lookup; the display path uses the context passed to
     * showMessage.
     */
    private Context mContext;
    /**
     * Parsed "body" object of the card JSON; stays null until showMessage fills it from element 0,
     * unless the receiving constructor supplied it.
     */
    private JsonObject jsonBody;
    /**
     * Card owner when sending, and the viewer used by the click handler; null for received cards
     * until a click loads the login user.
     */
    User user = null;

    /**
     * Building the message here means cardShareBody runs immediately, so user must be set before
     * the call to it.
     */
    public CardMessage(Context context,User user) {
        mContext = context;
        this.user = user;
        message = new TIMMessage();
        TIMCustomElem customElem = new TIMCustomElem();

        customElem.setData(cardShareBody());
        customElem.setDesc("名片");
        // A non-zero return from addElement means the element was not attached; the only reaction
        // is a short toast, and the object is still created.
        if(message.addElement(customElem) != 0){
            Toast.makeText(context, mContext.getString(R.string.sam_msg_add_msg_failed), Toast.LENGTH_SHORT).show();
        }
    }
    public CardMessage(Context context,TIMMessage message,JsonObject jsonBody) {
        this.message = message;
        mContext = context;
        this.jsonBody = jsonBody;
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(Object value) {
        // Gson serialises the String as a quoted, escaped JSON literal, and the substring drops
        // the outer quotes. For example, a"b becomes "a\"b", then a\"b. A null value passes
        // through String.valueOf first and becomes the text null.
        String quoted = new Gson().toJson(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Produces the UTF-8 bytes of {"body":{nickname, head, shopname, phone, address,
     * uid},"custom_type":100}. Every string field goes through escapeJson, and uid is written as a
     * quoted string rather than a number.
     */
    private byte[] cardShareBody(){
        String data = "";

        String provinces_name = FieldVal.value(user.provinces_name);
        String urban_name = FieldVal.value(user.urban_name);
        String county_name = FieldVal.value(user.county_name);
        String streets_name = FieldVal.value(user.streets_name);
        String village_name = FieldVal.value(user.village_name);

        // The address is the region names joined with no separator, from province down to village.
        String s = provinces_name + urban_name + county_name + streets_name + village_name;
        // Removes the two selection marker words wherever they occur, so unset levels add nothing
        // to the joined address.
        s = s.replaceAll("未选择","").replaceAll("不限","");
        String city = s;
        // If no region text is left, the free-form address field is used instead; if that is also
        // empty, the next line puts in the fallback text.
        if(FieldVal.value(city).equals("")){
            city = user.address;
        }
        city = FieldVal.value(city).equals("")?"未填写":city;
        // Nickname is preferred; an empty nickname falls back to the username.
        String nickname = FieldVal.value(user.nickname).equals("")?user.username:user.nickname;
        String img = user.head;
        String shop_name = user.company_shopname;
        String phone = user.phone;
        long uid = user.id;
        int custom_type  = 100;
        data = "{\"body\":{\"nickname\":\""+escapeJson(nickname)+"\",\"head\":\""+escapeJson(img)+"\",\"shopname\":\""+escapeJson(shop_name)+"\",\"phone\":\""+escapeJson(phone)+"\",\"address\":\""+escapeJson(city)+"\",\"uid\":\""+uid+"\"},\"custom_type\":"+custom_type+"}";

        byte[] data_;
        try {
            data_ = data.getBytes("UTF-8");
        }catch (Exception e){
            e.printStackTrace();
            data_= data.getBytes();
        }
        return data_;
    }

    /**
     * Uses the localized card label when a context is available, and the hard-coded bracketed
     * label otherwise.
     */
    @Override
    public String getSummary() {
        return mContext != null ? mContext.getString(R.string.card):"[名片]";
    }


    /**
     * Does nothing for card messages.
     */
    @Override
    public void save() {

    }

    /**
     * Kept on the instance so a repeated click can dismiss the dialog left from an earlier click
     * before it creates a new one.
     */
    YMDialog2 mYMDialog2  = null;
    /**
     * 显示消息
     *
     * @param holder  平台定义的界面单元，直接使用
     * @param context 显示消息的上下文，Activity动态加载消息单元界面时需要
     */
    @Override
    public void showMessage(ChatAdapter.ViewHolder holder, final Context context, final int position) {
        // The holder is recycled, so earlier bubble content is cleared before the card view is
        // added.
        clearView(holder,context);

        try{
            View container = LayoutInflater.from(context).inflate(R.layout.chat_card, null);
            LinearLayout ll_chat_card = (LinearLayout)container.findViewById(R.id.ll_chat_card);
            ImageView iv_avatar = (ImageView)container.findViewById(R.id.iv_head);
            TextView tv_nickname = (TextView)container.findViewById(R.id.tv_nickname);
            TextView tv_phone = (TextView)container.findViewById(R.id.tv_phone);
            TextView tv_address = (TextView)container.findViewById(R.id.tv_address);
            // Own messages get the bubble_mine background and others get bubble_mine2; the card is
            // centered inside the bubble view.
            container.setBackgroundResource(isSelf()?R.drawable.bubble_mine:R.drawable.bubble_mine2);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
            getBubbleView(holder, context).addView(container,lp);


            //有消息实体
            if (message != null){

                Gson gson = new Gson();
                // The body is parsed only once: the element data goes through TIMCustomMsg, its
                // body is cached, and later rebinds skip this step.
                if(jsonBody == null){
                    TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
                    String data = new String(elem.getData());
                    TIMCustomMsg customMsg = gson.fromJson(data, TIMCustomMsg.class);
                    jsonBody  = customMsg.body;
                }

                // Missing fields in the body come out null, which the fallbacks below handle.
                TIMCardMsg cardMsg = gson.fromJson(jsonBody, TIMCardMsg.class);
                try {
                    // An empty head URL loads the server's default image built by HttpUtil; a load
                    // failure shows the local me_img5 drawable.
                    Picasso.with(context)
                            .load(FieldVal.value(cardMsg.head).equals("")?HttpUtil.buildResourceUrl("/Public/image/default.png"):cardMsg.head)
                            .error(R.drawable.me_img5)
                            .into(iv_avatar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Each empty field shows the same fallback text used when the card was built.
                tv_nickname.setText(!FieldVal.value(cardMsg.nickname).equals("")?cardMsg.nickname:"未填写");
                tv_phone.setText(!FieldVal.value(cardMsg.phone).equals("")?cardMsg.phone:"未填写");
                tv_address.setText(!FieldVal.value(cardMsg.address).equals("")?cardMsg.address:"未填写");


                ll_chat_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For received cards user starts null, so the logged-in user is fetched on
                        // the first click and kept for later clicks.
                        if(user == null){
                            user = DrabenoService.getInstance().getLoginUser(context);
                        }
                        if(user == null){
                            if(mYMDialog2 != null){
                                mYMDialog2.dismiss();
                            }
                            mYMDialog2 = new YMDialog2(context).setTitle(context.getString(R.string.tip)).setMessage(context.getString(R.string.login_required)).setConfirmText(context.getString(R.string.confirm)).setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mYMDialog2.dismiss();
                                    // Confirming the dialog calls exitApp with a zero delay
                                    // argument.
                                    DrabenoApplication.instance.exitApp(0L,context);
                                }
                            });
                        }else{
                            // The page opened belongs to the message sender: the viewer's own id
                            // for self messages, and otherwise the sender identifier parsed as a
                            // long. It is not the uid inside the card body. The context must be an
                            // Activity for the cast on the next line.
                            long id = message.isSelf()?user.id:Long.parseLong(message.getSenderProfile().getIdentifier());
                            ActivityCommon.openUserPage(id,(Activity)context);
                        }
                    }
                });
                ll_chat_card.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(context != null){
                            // Broadcasts the list position for the long-press handler. Returning
                            // true consumes the event, so the click does not also fire.
                            Intent msg = new Intent("tim_msg_onlong_click_event");
                            msg.putExtra("msgIndex", position);
                            context.sendBroadcast(msg);
                        }
                        return true;
                    }
                });
            }
            // Runs even when message is null; any exception in this block is only printed, so the
            // bubble may be left partly built.
            showStatus(holder);
        }catch (Exception e){
            e.printStackTrace();
        }


    }
}

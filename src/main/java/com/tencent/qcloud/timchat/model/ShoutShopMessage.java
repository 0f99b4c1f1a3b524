/*
 * Wraps a custom chat message that shares a shop: it sends a payload and draws a shop card in the
 * chat list. Unlike the goods variant, the sending constructor stores the share string verbatim as
 * UTF-8 bytes, without parsing or rewriting. On display, the body is taken from the receiving
 * constructor or decoded once from element 0 and cached in jsonBody. The card always uses the shop
 * layout: a tap opens a web page once a current user is known, and a long press broadcasts the
 * list position. The summary is fixed and never reads the payload.
 */
package com.tencent.qcloud.timchat.model;

import com.caltevel.www.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.http.HttpUtil;
import com.drabeno.service.DrabenoService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caltevel.www.entity.FieldVal;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.entity.TIMCustomMsg;
import com.caltevel.www.entity.TIMShouShopMsg;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.widget.YMDialog2;
import com.squareup.picasso.Picasso;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义消息
 */
public class ShoutShopMessage extends Message {

    /**
     * Read only by getSummary and the sending constructor's failure toast.
     */
    private Context mContext;

    /**
     * Given when sending; otherwise resolved on the first tap and kept.
     */
    private User user = null;
    /**
     * Last login prompt built; dismissed before a replacement is made.
     */
    YMDialog2 mYMDialog2 = null;

    /**
     * Cached parsed body; null until supplied or first decoded in showMessage.
     */
    private JsonObject jsonBody;

    /**
     * 构造函数
     *
     * @param shareData 消息数据
     */
    public ShoutShopMessage(Context context, User user, String shareData) {
        mContext = context;
        this.user = user;

        message = new TIMMessage();

        TIMCustomElem elem = new TIMCustomElem();
        // shareData is sent exactly as given, so it must already be the full outer JSON the
        // receiver expects.
        elem.setData(shoutShopShareBody(shareData));
        elem.setDesc("喊店");

        // A nonzero return means the element was not attached; a toast is the only signal.
        if (message.addElement(elem) != 0) {
            Toast.makeText(mContext, mContext.getString(R.string.chat_message_send_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receiving constructor; jsonBody may be null and is then decoded lazily.
     */
    public ShoutShopMessage(Context context, TIMMessage message, JsonObject jsonBody) {
        this.message = message;
        this.mContext = context;
        this.jsonBody = jsonBody;
    }

    /**
     * Same flow as the goods variant but never adds goods_id; the map holds only uid and
     * oauth_token.
     */
    final void gotoWeidianActivity(final Context context, String url) {
        if (user == null) {
            user = DrabenoService.getInstance().getCurrentUser(context);

        }
        if (user == null) {

            if (mYMDialog2 != null)
                mYMDialog2.dismiss();

            mYMDialog2 = new YMDialog2(context).setConfirmText(context.getResources().getString(R.string.goLogin)).setMessage(context.getResources().getString(R.string.timer_login_user_not_login_tip)).setCancelText(context.getResources().getString(R.string.cancel)).setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mYMDialog2.dismiss();
                    DrabenoApplication.instance.exitApp(0, context);
                }
            });
            return;
        }
        Intent intent = new Intent(context, WebPageV2Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", FieldVal.value(url));

        MapEntity mapEntity = new MapEntity();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", user.id);
        map.put("oauth_token", user.access_token);
        mapEntity.setMap(map);
        bundle.putSerializable("map", mapEntity);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Only encodes; falls back to the default charset if the UTF-8 call throws.
     */
    private byte[] shoutShopShareBody(String shareData) {
        byte[] sendData;
        try {
            sendData = shareData.getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            sendData = shareData.getBytes();
        }
        return sendData;
    }

    /**
     * 获取消息摘要
     *
     * @return 摘要
     */
    @Override
    public String getSummary() {
        // The literal is used only when no context is available.
        String summary = "[喊店]";
        if (mContext != null)
            summary = mContext.getString(R.string.shout_shop_summary);
        return summary;
    }

    @Override
    public void save() {

    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, final Context context, final int position) {

        // Clears the holder's views before this card is added.
        clearView(viewHolder, context);

        try {

            // The card is inflated and attached before the payload is decoded, so a null message
            // still shows an empty card and reaches showStatus.
            View view = LayoutInflater.from(context).inflate(R.layout.item_chat_shout_shop, null);
            if (isSelf()) {
                view.setBackgroundResource(R.drawable.zeropercent_round_ryellow_white);
            } else {
                view.setBackgroundResource(R.drawable.zeropercent_round_rwhite);
            }

            RelativeLayout common_link = (RelativeLayout) view.findViewById(R.id.common_link);
            TextView title = (TextView) view.findViewById(R.id.title);
            ImageView logo = (ImageView) view.findViewById(R.id.logo);
            TextView desc = (TextView) view.findViewById(R.id.desc);

            RelativeLayout.LayoutParams messageParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            messageParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            getBubbleView(viewHolder, context).addView(view, messageParam);

            if (message != null) {
                Gson gson = new Gson();
                // Element 0 is assumed to be a TIMCustomElem; its bytes are read with the default
                // charset and the result is cached.
                if (jsonBody == null) {
                    TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
                    byte[] data = elem.getData();
                    String str = new String(data);
                    TIMCustomMsg customMsg = gson.fromJson(str, TIMCustomMsg.class);
                    jsonBody = customMsg.body;
                }
                final TIMShouShopMsg body = gson.fromJson(jsonBody, TIMShouShopMsg.class);
                title.setText(FieldVal.value(body.title));

                try {
                    // An empty thumb falls back to a default image URL; errors show a drawable,
                    // and exceptions are ignored so text still fills in.
                    Picasso.with(context).load(FieldVal.value(body.thumb).equals("") ? HttpUtil.buildResourceUrl("/Public/image/default.png") : body.thumb).error(R.drawable.ic_err_product_bg).resize(150, 150).centerCrop().into(logo);
                } catch (Exception e) {
                }

                desc.setText(FieldVal.value(body.desc));

                common_link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps with an empty url are ignored.
                        if (!TextUtils.isEmpty(body.url)) {
                            gotoWeidianActivity(context, body.url);
                        }
                    }
                });

                common_link.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (context != null) {
                            // The long press sends the item position in a broadcast and consumes
                            // the event.
                            Intent intent = new Intent("tim_msg_onlong_click_event");
                            intent.putExtra("msgIndex", position);
                            context.sendBroadcast(intent);
                        }

                        return true;
                    }
                });

            }

            // Reached even when message is null; skipped only if an exception was thrown above.
            showStatus(viewHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

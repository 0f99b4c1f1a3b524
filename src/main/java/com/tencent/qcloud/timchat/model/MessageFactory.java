/*
 * Turns an IM message into the app's message kind by the type of its first element. Text,
 * location, file and group-tip elements map straight to their classes. A custom element is parsed
 * from UTF-8 JSON into TIMCustomMsg and dispatched on custom_type. Code 105 is split by the body's
 * keys. Anything unparsable or unknown gives null, so callers must skip null.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;

import com.caltevel.www.entity.TIMCustomMsg;
import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMFileElem;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMLocationElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * 消息工厂: the app's message for a TIMMessage, by its first element and, for custom elements,
 * by custom_type (100 card, 101 goods share, 104 chat end, 105 shout or shop share, 106 recall).
 */
public class MessageFactory {

    /**
     * Only static use; no instances.
     */
    private MessageFactory() {
    }

    /** The message for the IM message, or null when the app has no kind for it. */
    public static Message getMessage(Context context, TIMMessage message) {
        if (message == null) {
            return null;
        }
        // Only the first element is looked at; any later elements do not affect the kind.
        TIMElem elem = message.getElement(0);
        if (elem instanceof TIMTextElem) {
            return new TextMessage(message);
        } else if (elem instanceof TIMLocationElem) {
            return new LocationMessage(context, message);
        } else if (elem instanceof TIMFileElem) {
            return new FileMessage(context, message);
        } else if (elem instanceof TIMGroupTipsElem) {
            return new GroupTipMessage(context, message);
        } else if (elem instanceof TIMCustomElem) {
            byte[] data = ((TIMCustomElem) elem).getData();
            // A custom element without data cannot be parsed, so it gets no kind.
            if (data == null) {
                return null;
            }
            TIMCustomMsg customMsg;
            try {
                // Any parse error, bad JSON or encoding, is logged and the message is dropped.
                customMsg = new Gson().fromJson(new String(data, "UTF-8"), TIMCustomMsg.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Every custom kind is built from body, so a body-less message is dropped.
            if (customMsg == null || customMsg.body == null) {
                return null;
            }
            switch (customMsg.custom_type) {
                case 100:
                    return new CardMessage(context, message, customMsg.body);
                case 101:
                    return new ShoutGoodsMessage(context, message, customMsg.body);
                case 104:
                    return new ChatEndMessage(context, message, customMsg.body);
                case 105:
                    // Shop shares are sent with 105 too; only a shout carries its keywords and id.
                    if (customMsg.body.has("hyhId") || customMsg.body.has("keywords")) {
                        // A body with either key counts as a shout.
                        return new HyhMessage(context, message, customMsg.body);
                    }
                    return new ShoutShopMessage(context, message, customMsg.body);
                case 106:
                    return new ChatCancelMessage(context, message, customMsg.body);
                // Codes 102 and 103, and every other unlisted code, give null.
                default:
                    return null;
            }
        }
        // Elements of any other type, such as images or sounds, give null.
        return null;
    }
}

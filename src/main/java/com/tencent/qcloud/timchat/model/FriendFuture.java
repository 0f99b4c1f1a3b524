/*
 * Wraps an SDK friend-request item and exposes its identifier, request wording and display name.
 * The request type is copied at construction and can then be changed through setType without
 * touching the wrapped item.
 */
package com.tencent.qcloud.timchat.model;

import android.text.TextUtils;

import com.tencent.TIMFriendFutureItem;
import com.tencent.TIMFutureFriendType;

/**
 * 好友请求Model
 */
public class FriendFuture {
    TIMFriendFutureItem futureItem;
    /**
     * Local copy of the type; getType returns this value, not the item's current type.
     */
    private TIMFutureFriendType type;

    public FriendFuture(TIMFriendFutureItem item){
        futureItem = item;
        type = futureItem.getType();
    }

    public String getIdentify(){
        return futureItem.getIdentifier();
    }

    public String getMessage(){
        return futureItem.getAddWording();
    }


    public String getName(){
        // An empty or null nickname falls back to the identifier.
        return TextUtils.isEmpty(futureItem.getProfile().getNickName()) ? futureItem.getIdentifier():futureItem.getProfile().getNickName();
    }

    public void setType(TIMFutureFriendType type){
        this.type = type;
    }

    public TIMFutureFriendType getType(){
        return type;
    }
}

// Stand-in for the Tencent cloud IM demo presentation library: friend-list actions on top of
// TIMFriendshipManager; addFriend answers through the view's onAddFriend.
package com.tencent.qcloud.presentation.presenter;

import android.content.Context;

import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendStatus;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;
import com.tencent.qcloud.presentation.viewfeatures.FriendshipManageView;

import java.util.Collections;
import java.util.List;

public class FriendshipManagerPresenter {
    private final FriendshipManageView view;
    private final Context context;

    public FriendshipManagerPresenter(FriendshipManageView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /** Adds identifier as a friend; remark, group and message are not kept by this stand-in. */
    public void addFriend(String identifier, String remark, String group, String message, Context ctx) {
        TIMAddFriendRequest request = new TIMAddFriendRequest();
        request.setIdentifier(identifier);
        TIMFriendshipManager.getInstance().addFriend(Collections.singletonList(request),
                new TIMValueCallBack<List<TIMFriendResult>>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (view != null) {
                            view.onAddFriend(TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN);
                        }
                    }

                    @Override
                    public void onSuccess(List<TIMFriendResult> results) {
                        if (view != null) {
                            view.onAddFriend(results.isEmpty()
                                    ? TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN
                                    : results.get(0).getStatus());
                        }
                    }
                });
    }

    public static void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        TIMFriendshipManager.getInstance().addBlackList(identifiers, callback);
    }

    public static void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        TIMFriendshipManager.getInstance().delBlackList(identifiers, callback);
    }
}

/*
 * Adapts an SDK user profile to the ProfileSummary interface for friend lists. It picks a display
 * name and a group name with fallbacks, and holds a selection flag for list UIs. Avatars come only
 * from a local drawable, since the URL and description methods return null.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;

import com.caltevel.www.R;
import com.tencent.TIMUserProfile;

/**
 * 好友资料Model，实现了好友展示内容接口
 */
public class FriendProfile implements ProfileSummary{

    private TIMUserProfile profile;
    /**
     * UI selection state only; it is never written back to the profile.
     */
    private boolean isSelected;


    public FriendProfile(TIMUserProfile profile){
        this.profile = profile;
    }

    /**
     * 获取分组名
     */
    public String getGroupName(Context context){
        // An ungrouped friend goes into the localized default group; otherwise the first group in
        // the list is used, even when the friend is in several.
        if (profile.getFriendGroups().size() == 0){
            return context.getString(R.string.default_group_name);
        }
        return profile.getFriendGroups().get(0);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * 获取好友展示标识
     */
    @Override
    public String getIdentify() {
        return profile.getIdentifier();
    }

    /**
     * 获取好友展示昵称
     */
    @Override
    public String getName() {
        // Priority order is remark, then nickname, then identifier. For example, remark "" and
        // nickname Bob gives Bob.
        return !profile.getRemark().equals("") ? profile.getRemark() : (!profile.getNickName().equals("") ? profile.getNickName() : profile.getIdentifier());
    }

    /**
     * 获取好友备注
     */
    public String getRemark() {
        return profile.getRemark();
    }

    @Override
    public String getAvatarUrl() {
        return null;
    }

    @Override
    public int getAvatarRes() {
        return R.drawable.head_other;
    }

    @Override
    public String getDescription() {
        return null;
    }

    /**
     * Does nothing on click.
     */
    @Override
    public void onClick(Context context) {

    }
}

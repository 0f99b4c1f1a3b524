package com.tencent.qcloud.timchat.model;

import android.content.Context;

/**
 * 资料展示: what a contact row shows of a friend (or other profile) and what a tap on it does.
 */
public interface ProfileSummary {

    /** 获取头像资源 */
    int getAvatarRes();

    /** 获取头像地址 */
    String getAvatarUrl();

    /** 获取名字 */
    String getName();

    /** 获取描述信息 */
    String getDescription();

    /** 获取id */
    String getIdentify();

    /** 点击处理 */
    void onClick(Context context);
}

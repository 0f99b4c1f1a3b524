/*
 * Sends both forced logout and expired user signature to the activity's single handleOffline
 * routine.
 */
package com.caltevel.www;

import com.tencent.TIMUserStatusListener;

class ZhuyeActivity$2 implements TIMUserStatusListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$2(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void onForceOffline() {
    this.activity.handleOffline(this.activity);
  }
  
  @Override
  public void onUserSigExpired() {
    this.activity.handleOffline(this.activity);
  }
}

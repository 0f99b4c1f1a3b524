package com.caltevel.www;

import android.view.View;

/**
 * Closes the login prompt, then starts login.
 */
class ZhuyeActivity$20 implements View.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$20(com.caltevel.www.ZhuyeActivity paramZhuyeActivity) {
    this.activity = paramZhuyeActivity;
  }
  
  @Override
  public void onClick(View paramView) {
    this.activity.loginDialog.dismissDialog();
    this.activity.goLogin();
  }
}

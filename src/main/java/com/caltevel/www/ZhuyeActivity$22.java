/*
 * Confirm handler for loginDialog that dismisses it and then calls goLogin.
 */
package com.caltevel.www;

import android.view.View;

class ZhuyeActivity$22 implements View.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$22(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void onClick(View v) {
    this.activity.loginDialog.dismissDialog();
    this.activity.goLogin();
  }
}

/*
 * Confirm handler for the activity's loginDialog: it dismisses that dialog and then calls goLogin.
 */
package com.caltevel.www;

import android.view.View;

class ZhuyeActivity$18 implements View.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$18(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void onClick(View v) {
    this.activity.loginDialog.dismissDialog();
    this.activity.goLogin();
  }
}

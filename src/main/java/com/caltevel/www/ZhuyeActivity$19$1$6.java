/*
 * Confirm handler of the relogin dialog built in the news flow. It dismisses the activity's
 * loginDialog and calls goLogin.
 */
package com.caltevel.www;

import android.view.View;

class ZhuyeActivity$19$1$6 implements View.OnClickListener {
  final com.caltevel.www.ZhuyeActivity$19$1 outer;
  
  ZhuyeActivity$19$1$6(com.caltevel.www.ZhuyeActivity$19$1 param1ZhuyeActivity$19$1) {
    this.outer = param1ZhuyeActivity$19$1;
  }
  
  @Override
  public void onClick(View v) {
    this.outer.outer.activity.loginDialog.dismissDialog();
    this.outer.outer.activity.goLogin();
  }
}

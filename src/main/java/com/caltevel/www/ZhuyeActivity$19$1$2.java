/*
 * Positive button of the real-name prompt: it opens the auth-info screen with withdraw false, then
 * clears the pending top-message map.
 */
package com.caltevel.www;

import android.content.DialogInterface;
import android.content.Intent;

import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.mywallet.AuthInfoActivity;

class ZhuyeActivity$19$1$2 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity$19$1 outer;
  
  ZhuyeActivity$19$1$2(com.caltevel.www.ZhuyeActivity$19$1 param1ZhuyeActivity$19$1) {
    this.outer = param1ZhuyeActivity$19$1;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(this.outer.outer.activity, AuthInfoActivity.class);
    intent.putExtra("withdraw", false);
    this.outer.outer.activity.startActivity(intent);
    DrabenoApplication.newTopMsgMap.clear();
  }
}

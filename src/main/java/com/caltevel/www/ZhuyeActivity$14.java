/*
 * Opens the auth-info screen with withdraw set to false, then clears the pending top-message map,
 * in response to a dialog button.
 */
package com.caltevel.www;

import android.content.DialogInterface;
import android.content.Intent;

import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.mywallet.AuthInfoActivity;

class ZhuyeActivity$14 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$14(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(this.activity, AuthInfoActivity.class);
    intent.putExtra("withdraw", false);
    this.activity.startActivity(intent);
    DrabenoApplication.newTopMsgMap.clear();
  }
}

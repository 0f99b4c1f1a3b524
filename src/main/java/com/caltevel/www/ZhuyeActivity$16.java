/*
 * Dialog button handler that starts the wallet screen from the activity and then clears the
 * pending top-message map.
 */
package com.caltevel.www;

import android.content.DialogInterface;
import android.content.Intent;

import com.drabeno.basic.DrabenoApplication;
import com.caltevel.www.mywallet.MyWalletActivity;

class ZhuyeActivity$16 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$16(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(this.activity, MyWalletActivity.class);
    this.activity.startActivity(intent);
    DrabenoApplication.newTopMsgMap.clear();
  }
}

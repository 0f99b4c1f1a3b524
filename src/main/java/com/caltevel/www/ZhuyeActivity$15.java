/*
 * Button handler whose only effect is emptying DrabenoApplication.newTopMsgMap, so the pending top
 * messages are dropped.
 */
package com.caltevel.www;

import android.content.DialogInterface;

import com.drabeno.basic.DrabenoApplication;

class ZhuyeActivity$15 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$15(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    DrabenoApplication.newTopMsgMap.clear();
  }
}

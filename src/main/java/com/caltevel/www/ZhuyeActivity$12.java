package com.caltevel.www;

import android.content.DialogInterface;

import com.drabeno.basic.DrabenoApplication;

/**
 * Dismiss handler; clears the pending top messages so they are not shown again.
 */
class ZhuyeActivity$12 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$12(com.caltevel.www.ZhuyeActivity paramZhuyeActivity) {
    this.activity = paramZhuyeActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    DrabenoApplication.newTopMsgMap.clear();
  }
}

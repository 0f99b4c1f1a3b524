package com.caltevel.www;

import android.content.DialogInterface;

import com.drabeno.basic.DrabenoApplication;

/**
 * Cancel handler that drops all pending top messages without acting on any of them.
 */
class ZhuyeActivity$10 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$10(com.caltevel.www.ZhuyeActivity paramZhuyeActivity) {
    this.activity = paramZhuyeActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    DrabenoApplication.newTopMsgMap.clear();
  }
}

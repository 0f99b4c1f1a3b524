package com.caltevel.www;

import android.content.DialogInterface;

import com.drabeno.basic.DrabenoApplication;

/**
 * Negative button; clears the pending top messages and does nothing else.
 */
class ZhuyeActivity$15 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$15(com.caltevel.www.ZhuyeActivity paramZhuyeActivity) {
    this.activity = paramZhuyeActivity;
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt) {
    DrabenoApplication.newTopMsgMap.clear();
  }
}

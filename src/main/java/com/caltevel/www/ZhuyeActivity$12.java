/*
 * Dismiss handler that clears the shared map of pending top messages and does nothing else with
 * the activity or dialog.
 */
package com.caltevel.www;

import android.content.DialogInterface;

import com.drabeno.basic.DrabenoApplication;

class ZhuyeActivity$12 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$12(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    DrabenoApplication.newTopMsgMap.clear();
  }
}

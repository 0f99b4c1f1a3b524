/*
 * Dialog button handler that only empties the application-wide map of pending top messages,
 * ignoring which button was pressed.
 */
package com.caltevel.www;

import android.content.DialogInterface;

import com.drabeno.basic.DrabenoApplication;

class ZhuyeActivity$10 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$10(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    DrabenoApplication.newTopMsgMap.clear();
  }
}

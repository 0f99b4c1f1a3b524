/*
 * Dialog button handler that opens the captured message text through the activity and then clears
 * the pending top-message map.
 */
package com.caltevel.www;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.drabeno.basic.DrabenoApplication;

class ZhuyeActivity$11 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  private final String val$message;
  
  ZhuyeActivity$11(com.caltevel.www.ZhuyeActivity zhuyeActivity, String paramString) {
    this.activity = zhuyeActivity;
    this.val$message = paramString;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // A null or empty message does nothing, and the map is left untouched.
    if (!TextUtils.isEmpty(this.val$message)) {
      this.activity.openMessage(this.activity, this.val$message);
      DrabenoApplication.newTopMsgMap.clear();
    } 
  }
}

/*
 * Negative button of the real-name prompt, which only clears the pending top-message map without
 * opening any screen.
 */
package com.caltevel.www;

import android.content.DialogInterface;

import com.drabeno.basic.DrabenoApplication;

class ZhuyeActivity$19$1$3 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity$19$1 outer;
  
  ZhuyeActivity$19$1$3(com.caltevel.www.ZhuyeActivity$19$1 param1ZhuyeActivity$19$1) {
    this.outer = param1ZhuyeActivity$19$1;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    DrabenoApplication.newTopMsgMap.clear();
  }
}

/*
 * Negative button of the fetched-news prompt, which only clears the shared pending top-message
 * map.
 */
package com.caltevel.www;

import android.content.DialogInterface;

import com.drabeno.basic.DrabenoApplication;

class ZhuyeActivity$19$2 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity$19 outer;
  
  ZhuyeActivity$19$2(com.caltevel.www.ZhuyeActivity$19 activity$19) {
    this.outer = activity$19;
  }
  
  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    DrabenoApplication.newTopMsgMap.clear();
  }
}

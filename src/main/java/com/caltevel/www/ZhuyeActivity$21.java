/*
 * Listener for fetching one news item for the detail screen. On failure it closes the loading
 * dialog and toasts the second string. On success it opens SystemMessageDetailActivity with the
 * news in its extras.
 */
package com.caltevel.www;

import android.content.Intent;
import android.os.Bundle;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.drabeno.util.ToastMakeText;
import com.caltevel.www.entity.News;
import com.caltevel.www.user.SystemMessageDetailActivity;

class ZhuyeActivity$21 implements DrabenoManager_I.OnAsynGetOneListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$21(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void OnAsynRequestFail(String paramString1, String paramString2) {
    // The second argument is the text shown to the user.
    DrabenoAlertDialog.closeDialog();
    (new ToastMakeText(this.activity)).showToast(paramString2);
  }
  
  @Override
  public void OnGetOneDone(DrabenoEntity_I paramDrabenoEntity_I) {
    DrabenoAlertDialog.closeDialog();
    // Skips navigation when the activity is finishing or the result is null, so no screen starts
    // on a closing activity.
    if (this.activity != null && !this.activity.isFinishing() && paramDrabenoEntity_I != null) {
      Intent intent = new Intent(this.activity, SystemMessageDetailActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("news", (News)paramDrabenoEntity_I);
      intent.putExtras(bundle);
      this.activity.startActivity(intent);
    } 
  }
}

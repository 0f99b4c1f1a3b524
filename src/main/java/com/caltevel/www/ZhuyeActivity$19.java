/*
 * Listener for fetching one news item of a given type. Both outcomes close the loading dialog
 * first. On success it shows a prompt with the news title, and its "查看" button hands the type and
 * news to ZhuyeActivity$19$1.
 */
package com.caltevel.www;

import android.app.AlertDialog;

import com.drabeno.basic.DrabenoAlertDialog;
import com.drabeno.contract.DrabenoEntity_I;
import com.drabeno.contract.DrabenoManager_I;
import com.caltevel.www.entity.News;

class ZhuyeActivity$19 implements DrabenoManager_I.OnAsynGetOneListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  private final String val$type;
  
  ZhuyeActivity$19(com.caltevel.www.ZhuyeActivity zhuyeActivity, String paramString) {
    this.activity = zhuyeActivity;
    this.val$type = paramString;
  }
  
  @Override
  public void OnAsynRequestFail(String paramString1, String paramString2) {
    // The failure reason is dropped, and only the loading dialog is closed.
    DrabenoAlertDialog.closeDialog();
  }
  
  @Override
  public void OnGetOneDone(DrabenoEntity_I paramDrabenoEntity_I) {
    DrabenoAlertDialog.closeDialog();
    // A null result shows no prompt.
    if (paramDrabenoEntity_I != null) {
      // Assumes the fetched entity is a News instance, since the cast throws otherwise.
      News news = (News)paramDrabenoEntity_I;
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, 3);
      builder.setTitle("系统提示").setMessage(news.title).setPositiveButton("查看", new ZhuyeActivity$19$1(this, this.val$type, news)).setNegativeButton("取消", new ZhuyeActivity$19$2(this)).show();
    } 
  }
}

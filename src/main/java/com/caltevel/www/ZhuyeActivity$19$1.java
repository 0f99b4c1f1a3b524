/*
 * Handles the "查看" button on a fetched news prompt. For type "2", the news content decides the
 * path: a binding prompt, a real-name or takeit follow-up dialog, or a web page opened with the
 * user's id and token. Any other type opens the system message detail screen. The nested handlers
 * reach the activity through outer.activity, and every path except the logged-out early return
 * clears the pending top-message map at the end.
 */
package com.caltevel.www;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.service.DrabenoService;
import com.caltevel.www.entity.MapEntity;
import com.caltevel.www.entity.News;
import com.caltevel.www.user.SystemMessageDetailActivity;
import com.caltevel.www.user.WebPageV2Activity;
import com.caltevel.www.widget.YMDialog2;

import java.util.HashMap;
import java.util.Map;

class ZhuyeActivity$19$1 implements DialogInterface.OnClickListener {
  final com.caltevel.www.ZhuyeActivity$19 outer;
  
  private final News val$news;
  
  private final String val$type;
  
  ZhuyeActivity$19$1(com.caltevel.www.ZhuyeActivity$19 zhuyeActivity$19, String paramString, News paramNews) {
    this.outer = zhuyeActivity$19;
    this.val$type = paramString;
    this.val$news = paramNews;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // val$type must be non-null, because equals is called on it.
    if (this.val$type.equals("2")) {
      // The checks run in order and the first substring match wins. String.valueOf turns a null
      // content into the text "null", so the contains calls do not throw.
      if (String.valueOf(this.val$news.content).toString().contains("pushmac?code=")) {
        // The confirm listener receives this dialog and the news so it can dismiss the dialog and
        // parse the content.
        YMDialog2 yMDialog2 = new YMDialog2(this.outer.activity);
        yMDialog2.setTitle("系统提示").setMessage(this.val$news.title).setConfirmText(this.outer.activity.getResources().getString(com.caltevel.www.R.string.confirm)).setOnConfirmListener(new ZhuyeActivity$19$1$1(this, yMDialog2, this.val$news));
      } else if (String.valueOf(this.val$news.content).toString().contains("/realname")) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this.outer.activity, 3);
        builder1.setTitle("系统提示").setMessage(this.val$news.title).setPositiveButton("查看", new ZhuyeActivity$19$1$2(this)).setNegativeButton("取消", new ZhuyeActivity$19$1$3(this)).show();
      } else if (String.valueOf(this.val$news.content).toString().contains("/takeit")) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.outer.activity, 3);
        builder.setTitle("系统提示").setMessage(this.val$news.title).setPositiveButton("查看", new ZhuyeActivity$19$1$4(this)).setNegativeButton("取消", new ZhuyeActivity$19$1$5(this)).show();
      } else {
        // With no current user, any existing login dialog is dismissed and replaced by a relogin
        // prompt. The return then skips the map clearing below.
        if (DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()) == null) {
          if (this.outer.activity.loginDialog != null)
            this.outer.activity.loginDialog.dismissDialog(); 
          // Stored in loginDialog so the confirm handler can dismiss this same instance.
          this.outer.activity.loginDialog = (new YMDialog2(this.outer.activity)).setTitle(this.outer.activity.getResources().getString(com.caltevel.www.R.string.prompt)).setMessage(this.outer.activity.getResources().getString(com.caltevel.www.R.string.im_error_relogin)).setConfirmText(this.outer.activity.getResources().getString(com.caltevel.www.R.string.confirm)).setOnConfirmListener(new ZhuyeActivity$19$1$6(this));
          return;
        } 
        Intent intent = new Intent(this.outer.activity, WebPageV2Activity.class);
        Bundle bundle = new Bundle();
        // The page receives the raw content as its url, plus a serializable map holding uid and
        // oauth_token.
        bundle.putString("url", this.val$news.content);
        MapEntity mapEntity = new MapEntity();
        Map<String, Object> hashMap = new HashMap<String, Object>();
        // getCurrentUser was found non-null above, so its id and access_token can be read here.
        hashMap.put("uid", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).id);
        hashMap.put("oauth_token", DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext()).access_token);
        mapEntity.setMap(hashMap);
        bundle.putSerializable("map", mapEntity);
        intent.putExtras(bundle);
        this.outer.activity.startActivity(intent);
      } 
    } else {
      Intent intent = new Intent(this.outer.activity, SystemMessageDetailActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("news", this.val$news);
      intent.putExtras(bundle);
      this.outer.activity.startActivity(intent);
    } 
    // Reached by every branch except the logged-out return.
    DrabenoApplication.newTopMsgMap.clear();
  }
}

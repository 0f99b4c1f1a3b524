/*
 * Handles the nearby new-message count response. A positive count shows the hint view and
 * broadcasts the count, while zero or less hides the hint. Failures are ignored.
 */
package com.caltevel.www;

import android.content.Intent;

import com.drabeno.contract.DrabenoManager_I;

import org.json.JSONException;
import org.json.JSONObject;

class ZhuyeActivity$24 implements DrabenoManager_I.OnAsynGetJsonObjectListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$24(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void OnAsynRequestFail(String paramString1, String paramString2) {}
  
  @Override
  public void OnGetJsonObjectDone(JSONObject jsonObject) {
    if (jsonObject != null)
      try {
        int i = 0;
        // A missing data key leaves the count at 0, which hides the hint.
        if (jsonObject.has("data"))
          i = jsonObject.getInt("data"); 
        if (i > 0) {
          // Visibility 0 is View.VISIBLE.
          this.activity.nearMsgHint.setVisibility(0);
          Intent intent = new Intent();
          // This is the action that ZhuyeActivity$1 turns into NearbyFramgent.showNewMsgCount with
          // the same count.
          intent.setAction("roster.near.new.msg.hint");
          intent.putExtra("count", i);
          this.activity.sendBroadcast(intent);
        } else {
          this.activity.hideNearMsgHint();
        } 
      } catch (JSONException jSONException) {
        jSONException.printStackTrace();
      }  
  }
}

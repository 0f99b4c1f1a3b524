/*
 * Handles the main activity's broadcasts by comparing each intent's action string and forwarding
 * the work to a method of the held activity or to the nearby fragment. The activity supplies the
 * state used here, such as the stored like/comment type and id. The application-wide map of
 * pending top messages is cleared whenever a confirm-dialog close arrives.
 */
package com.caltevel.www;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.caltevel.www.nearby.NearbyFramgent;
import com.drabeno.basic.DrabenoApplication;

class ZhuyeActivity$1 extends BroadcastReceiver {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$1(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void onReceive(Context context, Intent paramIntent) {
    String str = paramIntent.getAction();
    if ("msg.colse.confirm.dialog".equals(str)) {
      // A result of -1 (Activity.RESULT_OK) is the only value that may act on the confirmation.
      // Any other value, including the default 0 when the extra is absent, only clears the map.
      if (-1 == paramIntent.getIntExtra("result", 0)) {
        String str1 = paramIntent.getStringExtra("key_type");
        // Only key_type "3" forwards key_value, which defaults to 0 when missing, and the map is
        // cleared in both cases.
        if (str1 != null && str1.equals("3"))
          this.activity.handleConfirmResult(paramIntent.getLongExtra("key_value", 0L)); 
        DrabenoApplication.newTopMsgMap.clear();
      } else {
        DrabenoApplication.newTopMsgMap.clear();
      } 
    } else if ("roster.like_comment_action".equals(str)) {
      // Reads the activity's current likeCommentType and likeCommentId, so those fields must hold
      // the wanted target before this action arrives.
      this.activity.refreshLikeComments(this.activity.likeCommentType, this.activity.likeCommentId);
    } else if ("getui_push_sys_msg".equals(str) || "hyh.action.notification.open.show".equals(str)) {
      this.activity.handlePushSystemMessage(paramIntent);
    } else if ("roster.receive.update.hyh.message".equals(str) || "roster.send.update.hyh.message".equals(str)) {
      // Receive and send updates both refresh with true, while reply updates at the next branch
      // pass false.
      this.activity.updateReceivedMessages(true);
    } else if ("roster.reply.update.hyh.message".equals(str)) {
      this.activity.updateReplyMessages(false);
    } else if ("roster.near.new.msg.hint".equals(str)) {
      // A missing count extra yields 0.
      NearbyFramgent.getInstance().showNewMsgCount(paramIntent.getIntExtra("count", 0));
    } 
    if (paramIntent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
      NetworkInfo networkInfo = (NetworkInfo)paramIntent.getParcelableExtra("networkInfo");
      if (!networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED) && networkInfo.getState().equals(NetworkInfo.State.CONNECTED));
    } 
  }
}

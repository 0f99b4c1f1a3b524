/*
 * Confirm handler for a binding prompt. It closes the dialog and parses the query part of the
 * captured content. When a code is present, it sends the device id, the Wi-Fi MAC and that code to
 * the user manager, then opens the guide screen.
 */
package com.caltevel.www;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.drabeno.http.HttpUtil;
import com.drabeno.service.managers.UserManager;
import com.caltevel.www.utils.UrlTransform;
import com.caltevel.www.widget.YMDialog2;

import java.util.Map;

class ZhuyeActivity$13 implements View.OnClickListener {
  final com.caltevel.www.ZhuyeActivity activity;
  
  private final YMDialog2 val$dialog;
  
  private final String val$content;
  
  ZhuyeActivity$13(com.caltevel.www.ZhuyeActivity zhuyeActivity, YMDialog2 paramYMDialog2, String paramString) {
    this.activity = zhuyeActivity;
    this.val$dialog = paramYMDialog2;
    this.val$content = paramString;
  }
  
  @Override
  public void onClick(View v) {
    this.val$dialog.dismissDialog();
    // The content is expected to start with the service URL built for "pushmac?". That many
    // characters are cut off, and the rest is parsed, so prefix + "code=ab" gives {code=ab}.
    // Content shorter than the prefix makes substring throw.
    Map map = UrlTransform.parseQueryString(String.valueOf(this.val$content).toString().substring(HttpUtil.buildServiceUrl("pushmac?").length()));
    if (map.containsKey("code")) {
      TelephonyManager telephonyManager = (TelephonyManager)this.activity.getBaseContext().getSystemService("phone");
      String str1 = telephonyManager.getDeviceId();
      WifiManager wifiManager = (WifiManager)this.activity.getSystemService("wifi");
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      // The MAC stays empty when there is no connection info.
      String str2 = "";
      if (wifiInfo != null)
        str2 = wifiInfo.getMacAddress(); 
      UserManager.getInstance().bindPushMac(str1, str2, map.get("code").toString());
      this.activity.startActivity(new Intent(this.activity, GuideViewPagerActivity.class));
    } 
  }
}

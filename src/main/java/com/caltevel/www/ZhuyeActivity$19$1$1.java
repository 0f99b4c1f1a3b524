/*
 * Confirm handler for the binding prompt raised from a fetched news item, reaching the activity
 * through two outer levels. It dismisses the dialog and parses the code from the news content. It
 * binds the device id and MAC with that code and opens the guide screen.
 */
package com.caltevel.www;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.drabeno.http.HttpUtil;
import com.drabeno.service.managers.UserManager;
import com.caltevel.www.entity.News;
import com.caltevel.www.utils.UrlTransform;
import com.caltevel.www.widget.YMDialog2;

import java.util.Map;

class ZhuyeActivity$19$1$1 implements View.OnClickListener {
  final com.caltevel.www.ZhuyeActivity$19$1 outer;
  
  private final YMDialog2 val$dialog;
  
  private final News val$news;
  
  ZhuyeActivity$19$1$1(com.caltevel.www.ZhuyeActivity$19$1 param1ZhuyeActivity$19$1, YMDialog2 paramYMDialog2, News paramNews) {
    this.outer = param1ZhuyeActivity$19$1;
    this.val$dialog = paramYMDialog2;
    this.val$news = paramNews;
  }
  
  @Override
  public void onClick(View v) {
    this.val$dialog.dismissDialog();
    // The news content must begin with the "pushmac?" service URL. The remainder, for example
    // "code=ab", becomes {code=ab}, and content shorter than the prefix throws.
    Map map = UrlTransform.parseQueryString(this.val$news.content.substring(HttpUtil.buildServiceUrl("pushmac?").length()));
    if (map.containsKey("code")) {
      TelephonyManager telephonyManager = (TelephonyManager)this.outer.outer.activity.getBaseContext().getSystemService("phone");
      String str1 = telephonyManager.getDeviceId();
      WifiManager wifiManager = (WifiManager)this.outer.outer.activity.getSystemService("wifi");
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      // An empty MAC is sent when Wi-Fi connection info is null.
      String str2 = "";
      if (wifiInfo != null)
        str2 = wifiInfo.getMacAddress(); 
      // Only runs when the parsed query holds a code key.
      UserManager.getInstance().bindPushMac(str1, str2, map.get("code").toString());
      this.outer.outer.activity.startActivity(new Intent(this.outer.outer.activity, GuideViewPagerActivity.class));
    } 
  }
}

/*
 * Forwards the first two location values to updateLocation and ignores the third.
 */
package com.caltevel.www;

import com.drabeno.service.DrabenoService;

class ZhuyeActivity$23 implements DrabenoService.CallBDLocation {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$23(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void onLocationReceived(String paramString1, String paramString2, String paramString3) {
    this.activity.updateLocation(paramString1, paramString2);
  }
}

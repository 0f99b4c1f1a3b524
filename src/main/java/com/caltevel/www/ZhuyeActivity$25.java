/*
 * HTTP handler for the order-count request: it ignores failure and finish, and posts the success
 * body to the UI thread for ZhuyeActivity$25$1 to parse.
 */
package com.caltevel.www;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class ZhuyeActivity$25 extends AsyncHttpResponseHandler {
  final com.caltevel.www.ZhuyeActivity activity;
  
  ZhuyeActivity$25(com.caltevel.www.ZhuyeActivity zhuyeActivity) {
    this.activity = zhuyeActivity;
  }
  
  @Override
  public void onFailure(int paramInt, Header[] paramArrayOfHeader, byte[] paramArrayOfbyte, Throwable throwable) {}
  
  @Override
  public void onFinish() {}
  
  @Override
  public void onSuccess(int paramInt, Header[] paramArrayOfHeader, byte[] paramArrayOfbyte) {
    // The body is parsed on the UI thread because the runnable changes views. Nothing is posted
    // once the activity is finishing.
    if (this.activity != null && !this.activity.isFinishing())
      this.activity.runOnUiThread(new ZhuyeActivity$25$1(this, paramArrayOfbyte)); 
  }
}

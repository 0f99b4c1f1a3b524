/*
 * Parses an order-count response on the UI thread and shows or hides the order hint image and
 * badge together.
 */
package com.caltevel.www;

import com.drabeno.http.Response;

import org.json.JSONObject;

class ZhuyeActivity$25$1 implements Runnable {
  final com.caltevel.www.ZhuyeActivity$25 outer;
  
  private final byte[] val$body;
  
  ZhuyeActivity$25$1(com.caltevel.www.ZhuyeActivity$25 param1ZhuyeActivity$25, byte[] paramArrayOfbyte) {
    this.outer = param1ZhuyeActivity$25;
    this.val$body = paramArrayOfbyte;
  }
  
  @Override
  public void run() {
    try {
      JSONObject jSONObject = (new Response(new String(this.val$body))).getJSONObject();
      // Only state 1 with a non-null data object changes the views. Any other response leaves them
      // as they are.
      if (jSONObject.getInt("state") == 1 && jSONObject.has("data") && !jSONObject.isNull("data")) {
        JSONObject data = jSONObject.getJSONObject("data");
        // ordersCount is parsed from its text form, so both 3 and "3" count as 3. Zero, a negative
        // number or a missing value hides the hint.
        if (data.has("ordersCount") && !data.isNull("ordersCount") && Integer.parseInt(data.get("ordersCount").toString()) > 0) {
          this.outer.activity.orderHintImage.setVisibility(0);
          this.outer.activity.orderBadge.setVisibility(0);
        } else {
          // 4 is View.INVISIBLE, so the views keep their layout space.
          this.outer.activity.orderHintImage.setVisibility(4);
          this.outer.activity.orderBadge.setVisibility(4);
        } 
      } 
    } catch (Exception exception) {
      // a malformed response leaves the order hint unchanged
    } 
  }
}

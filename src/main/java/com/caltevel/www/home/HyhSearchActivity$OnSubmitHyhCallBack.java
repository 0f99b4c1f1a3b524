/*
 * Declares the callback run after a shout send succeeds, handing back the sent shout ids.
 */
package com.caltevel.www.home;

import java.util.ArrayList;

// 提交一呼百应的返回
interface OnSubmitHyhCallBack {

	public void onSubmitDone(ArrayList<Long> selectedShoutIds);

}

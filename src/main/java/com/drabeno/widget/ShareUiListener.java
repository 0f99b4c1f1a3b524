/*
 * Reports the outcome of a QQ or QZone share with a toast and closes the owner activity on success
 * or error; on cancel it closes the activity only when requestType is 5.
 */
package com.drabeno.widget;

import com.tencent.sample.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享回调
 */
class ShareUiListener implements IUiListener {

	ShareUiListener(SharePopupWindow parent) {
		this.owner = parent;
	}

	final SharePopupWindow owner;

	@Override
	public void onCancel() {
		// Both branches show the same toast and differ only in finishing.
		if (owner.requestType != 5) {
			Util.toastMessage(owner, "分享取消");
		} else {
			Util.toastMessage(owner, "分享取消");
			owner.finish();
		}
	}

	@Override
	public void onComplete(Object arg0) {
		Util.toastMessage(owner, "分享成功");
		owner.finish();
	}

	@Override
	public void onError(UiError arg0) {
		// 当错误出现时执行一下方法
		Util.toastMessage(owner, "分享失败");
		owner.finish();
	}

}

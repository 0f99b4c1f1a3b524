// Stand-in for the Tencent cloud IM demo presentation library: IM sign-in entry point.
package com.tencent.qcloud.presentation.business;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.qcloud.tlslibrary.service.TLSService;

public class LoginBusiness {
    private LoginBusiness() {
    }

    /**
     * Signs identifier in to TIMManager; on success the signature is remembered by TLSService
     * before callback.onSuccess(). Empty identifier or signature answers onError (non-zero code).
     */
    public static void loginIm(final String identifier, final String userSig, final TIMCallBack callback) {
        TIMManager.getInstance().login(identifier, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                TLSService.getInstance().storeUserSig(identifier, userSig);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}

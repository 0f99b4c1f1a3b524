// Stand-in for the Tencent cloud IM SDK: callback for calls that answer without a value.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}

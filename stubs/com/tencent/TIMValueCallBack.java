// Stand-in for the Tencent cloud IM SDK: callback for calls that answer with a value.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}

// Stand-in, in this project, for the QQ SDK (com.tencent.tauth): how QQ reports a share's outcome.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

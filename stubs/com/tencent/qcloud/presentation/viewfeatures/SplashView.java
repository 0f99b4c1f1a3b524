// Stand-in for the Tencent cloud IM demo presentation library: the splash screen's view.
package com.tencent.qcloud.presentation.viewfeatures;

public interface SplashView {
    boolean isUserLogin();

    void navToHome();

    void navToLogin();
}

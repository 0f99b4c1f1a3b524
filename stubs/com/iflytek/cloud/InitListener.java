// Stand-in, in this project, for the iFlytek speech SDK (com.iflytek.cloud): told when a recogniser is ready.
package com.iflytek.cloud;

public interface InitListener {

    /** code 0 means ready. */
    void onInit(int code);
}

/*
 * Maps an IM error code to a Chinese message, shows it as a toast when a context is given, and
 * returns it. Known SDK codes and FORCE_OFFLINE get fixed texts; any other code shows the
 * service's description with the code appended.
 */
package com.tencent.qcloud.timchat.utils;

import android.content.Context;
import android.widget.Toast;

import com.tencent.TIMManager;

/**
 * 错误码说明: turns an IM error code into a line for the user and shows it.
 */
public class ErrorCodeUtils {

    /** Code the IM service gives when the account signed in on another device. */
    public static final int FORCE_OFFLINE = 6208;

    private ErrorCodeUtils() {
    }

    /** Shows (as a toast) and returns the cause of the IM error code; desc is kept for unknown codes. */
    public static String getErrorCodeCause(Context context, int code, String desc) {
        String cause;
        switch (code) {
            case TIMManager.ERR_INVALID_PARAM:
                cause = "消息内容无效";
                break;
            case TIMManager.ERR_NOT_LOGGED_IN:
                cause = "未登录聊天服务，请重新登录";
                break;
            case TIMManager.ERR_IO:
                cause = "文件读写失败";
                break;
            case FORCE_OFFLINE:
                cause = "您的账号已在其他设备登录";
                break;
            default:
                // Unknown codes keep the number visible, e.g. code 42 with desc "x" gives "x(42)",
                // and a null or empty desc gives "未知错误(42)".
                cause = (desc == null || desc.length() == 0 ? "未知错误" : desc) + "(" + code + ")";
                break;
        }
        // A null context still gets the text back, just without a toast.
        if (context != null) {
            Toast.makeText(context, cause, Toast.LENGTH_SHORT).show();
        }
        return cause;
    }
}

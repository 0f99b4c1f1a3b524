/*
 * Collects unrelated Android helpers: pixel conversion, stopping background services, and
 * restoring the signed-in user into MyGlobal's shared UserItem. It also covers recursive file
 * cleanup, name validation, and showing a toast or cancelling a notification from a worker thread.
 */
package com.caltevel.www.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.drabeno.basic.DrabenoApplication;
import com.drabeno.entity.User;
import com.drabeno.service.DrabenoService;
import com.caltevel.www.mystore.item.MyGlobal;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    public static int dipToPx(Context context, float dip) {
        // scale factor between dip and pixel
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10.3 dip at density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Stops the app's background services (GPS upload, background work, information upload);
     * with exit the app's service is closed too.
     */
    public static void killService(Context context, boolean exit) {
        if (context == null) {
            return;
        }
        // Each service is stopped by its explicit class, and exit additionally hands the context
        // to DrabenoService.
        context.stopService(new android.content.Intent(context, com.drabeno.service.UploadGpsService.class));
        context.stopService(new android.content.Intent(context, com.drabeno.service.BackgroundService.class));
        context.stopService(new android.content.Intent(context, com.drabeno.service.SubmitInformationService.class));
        if (exit) {
            DrabenoService.getInstance().exit(context);
        }
    }

    /**
     * 加载用户的会话信息。
     */
    public static void loadUserSession(Context context)
    {
        MyGlobal global = MyGlobal.getInstance(context);
        SharedPreferences settings = context.getSharedPreferences("idhPreferences", Context.MODE_PRIVATE);
        if (settings!=null){
            String memberIdx = settings.getString("memberIdx", "");
            if(memberIdx != null && memberIdx.equals("000000")) {
            }

            String displayName = settings.getString("memberName", "");
            String oauth_token = settings.getString("oauth_token", "");
            // setUserName also writes the name into the UserItem preferences file.
            global.user.setUserName(displayName);
        }

        // The DrabenoService user is applied after the preferences, so its id and token are the
        // ones that end up set. If there is no current user, only the name is updated.
        User user = DrabenoService.getInstance().getCurrentUser(DrabenoApplication.getContext());
        if(user != null) {
            global.user.setUserId(String.valueOf(user.id).toString());
            global.user.setOauthToken(user.access_token);
        }
    }

    /**
     * 递归删除目录
     * @param fileOrDirectory
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            // listFiles returns null for a plain file or an unreadable directory. The exception
            // this causes is caught, so such input deletes nothing. Only files are deleted; the
            // directories themselves remain, emptied.
            File[] files = fileOrDirectory.listFiles();
            try {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursively(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 名字中不允许非字母、非数字、非中文和非空格存在。
     * @param input
     * @return
     */
    public static boolean isValidName(String input) {
        boolean ret = false;
        try {
            String expression = "^[a-zA-Z0-9\u4E00-\u9FA5 ]+$";
            Pattern reg1 = Pattern.compile(expression);
            // The pattern is anchored and needs at least one character, so find succeeds only when
            // the whole string is letters, digits, CJK ideographs in U+4E00 to U+9FA5, or ASCII
            // spaces. For example, "Ann Lee" passes, while "A-B" and "" fail. A null input throws
            // inside matcher and returns false.
            Matcher matcher = reg1.matcher(input);
            ret = matcher.find();
        } catch (Exception ex) {
            ret = false;
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * 在主线程中显示Toast
     * @param context
     * @param message
     */
    public static void ToastMsg(final Context context, final String message) {
        new Thread(
                new Runnable(){
                    //Toast通过主线程的Looper显示
                    public void run(){
                        // Posting to the main Looper lets callers on any thread show the toast.
                        // The worker thread only hands the work over.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Toast.makeText( context , message , Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).start();
    }

    /**
     * 清除应用程序通知栏里的消息
     * @param notificationManager
     */
    public static void runNewThread (final NotificationManager notificationManager) {

        new Thread(new Runnable(){
            public void run(){

                // A null manager is skipped. The id is fixed, so only that one notification is
                // cancelled.
                if (notificationManager!=null){
                    notificationManager.cancel(165191050);
                  }

            }
        }).start();

    }

}

/*
 * Turns incoming IM messages into a single status-bar notice. The shared instance subscribes to
 * MessageEvent when it is first built, ignores own messages, and reposts one notice id whose text
 * counts the unread messages. The counter lives in the instance and is reset only when the earlier
 * notice is no longer shown, so it grows across messages until the user dismisses or taps the
 * notice. On API 26 and above, a channel is created on first use.
 */
package com.tencent.qcloud.timchat.utils;

import java.util.Observable;
import java.util.Observer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.qcloud.presentation.event.MessageEvent;

/**
 * Shows a notice for each IM message received from someone else; tapping it opens the app. Made
 * once (getInstance) after the IM sign-in, it listens to MessageEvent from then on.
 */
public class PushUtil implements Observer {

    private static final String CHANNEL_ID = "im_message";
    private static final int NOTICE_ID = 520;

    private static PushUtil instance;

    private final Context context;
    private int unread;

    private PushUtil(Context context) {
        // Keeps the application context so the long-lived instance does not hold on to an
        // activity, using the given context only when no application context is returned.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MessageEvent.getInstance().addObserver(this);
    }

    /**
     * The first caller's context is kept; the argument is ignored on every later call.
     */
    public static synchronized PushUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PushUtil(context);
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof MessageEvent && data instanceof TIMMessage) {
            TIMMessage message = (TIMMessage) data;
            if (!message.isSelf()) {
                notify(message);
            }
        }
    }

    /**
     * Synchronized so that two updates cannot interleave the read and increment of unread.
     */
    private synchronized void notify(TIMMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Active notices can only be queried from API 23. Below that the counter is never reset,
        // and it counts every message for the life of the process.
        if (Build.VERSION.SDK_INT >= 23 && !isShown(manager)) {
            unread = 0;
        }
        unread++;
        TIMUserProfile sender = message.getSenderProfile();
        String title = sender == null ? "新消息" : sender.getIdentifier();
        // For example, with no notice showing, one message gives "收到一条新消息", and a second one
        // before the notice is dismissed gives "收到2条新消息".
        String text = unread > 1 ? "收到" + unread + "条新消息" : "收到一条新消息";
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and above a channel must exist before notifying; it is created once and
            // reused afterwards.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Tapping opens the launcher activity. NEW_TASK is required when starting from a
        // non-activity context, and FLAG_IMMUTABLE is required for PendingIntents on API 31 and
        // above.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // An app without an icon reports 0, which is not a usable small icon, so the system chat
        // icon is used instead.
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(text).setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND);
        // Reusing the same id replaces the earlier notice instead of adding one per message.
        manager.notify(NOTICE_ID, builder.build());
    }

    private static boolean isShown(NotificationManager manager) {
        for (StatusBarNotification shown : manager.getActiveNotifications()) {
            if (shown.getId() == NOTICE_ID) {
                return true;
            }
        }
        return false;
    }
}

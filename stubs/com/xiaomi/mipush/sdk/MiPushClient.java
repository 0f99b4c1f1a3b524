// Stand-in, in this project, for the Xiaomi push SDK (com.xiaomi.mipush.sdk): registration and
// local notification/topic calls. No push server: registerPush answers with a generated
// registration id, and messages reach the app only when a test hands one in (deliverMessage).
// Messages go to every receiver the app declares (AndroidManifest.xml) that extends
// PushMessageReceiver, a fresh instance each time, posted to the main looper (idle it in tests).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MiPushClient {
    /** Kinds of delivery (which receiver callback is called). */
    public static final String REGISTER = "register";
    public static final String COMMAND = "command";
    public static final String PASS_THROUGH = "pass-through";
    public static final String ARRIVED = "arrived";
    public static final String CLICKED = "clicked";

    private static final String TAG = "MiPushClient";

    /** One registerPush call. */
    public static final class Registration {
        public final String packageName;
        public final String appId;
        public final String appKey;
        public final String regId;

        Registration(String packageName, String appId, String appKey, String regId) {
            this.packageName = packageName;
            this.appId = appId;
            this.appKey = appKey;
            this.regId = regId;
        }

        @Override
        public String toString() {
            return "Registration{package=" + packageName + ", appId=" + appId + ", regId=" + regId + "}";
        }
    }

    private static final List<Registration> REGISTRATIONS = new ArrayList<>();
    private static final Map<String, String> REG_IDS = new HashMap<>();
    private static final List<Integer> CLEARED = new ArrayList<>();
    private static final List<String> TOPICS = new ArrayList<>();

    private MiPushClient() {
    }

    /**
     * Registers the app and hands a "register" command (arguments [regId], result 0) to the app
     * receiver's onReceiveRegisterResult. The id stays the same for the same package and app id.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String packageName = context.getPackageName();
        String regId;
        synchronized (MiPushClient.class) {
            String key = packageName + "/" + appId;
            regId = REG_IDS.get(key);
            if (regId == null) {
                // The registration id is made locally, as a random UUID with its dashes removed
                // (32 hex digits). It is reused for the same package and app id until reset,
                // unlike the Xiaomi SDK, where the id is issued by Xiaomi's push service.
                regId = UUID.randomUUID().toString().replace("-", "");
                REG_IDS.put(key, regId);
            }
            REGISTRATIONS.add(new Registration(packageName, appId, appKey, regId));
        }
        List<String> args = new ArrayList<>();
        args.add(regId);
        deliver(context, REGISTER, new MiPushCommandMessage("register", args, 0L, null));
    }

    /** Records the notification id to clear (no notifications are shown by this stand-in). */
    public static void clearNotification(Context context, int notifyId) {
        synchronized (MiPushClient.class) {
            CLEARED.add(notifyId);
        }
    }

    /** Topic subscription ("business" / "user"); recorded only. */
    public static void b(Context context, String topic, String category) {
        synchronized (MiPushClient.class) {
            TOPICS.add(topic);
        }
    }

    // ---- test hooks ----

    public static synchronized List<Registration> registrations() {
        return Collections.unmodifiableList(new ArrayList<>(REGISTRATIONS));
    }

    public static synchronized List<Integer> clearedNotifications() {
        return Collections.unmodifiableList(new ArrayList<>(CLEARED));
    }

    public static synchronized List<String> subscribedTopics() {
        return Collections.unmodifiableList(new ArrayList<>(TOPICS));
    }

    public static synchronized void reset() {
        REGISTRATIONS.clear();
        REG_IDS.clear();
        CLEARED.clear();
        TOPICS.clear();
    }

    /**
     * Hands a pushed message to the app receiver's callback for kind PASS_THROUGH, ARRIVED or
     * CLICKED. Returns how many receivers it was posted to.
     */
    public static int deliverMessage(Context context, String kind, MiPushMessage message) {
        if (!PASS_THROUGH.equals(kind) && !ARRIVED.equals(kind) && !CLICKED.equals(kind)) {
            throw new IllegalArgumentException("unknown message kind: " + kind);
        }
        return deliver(context, kind, message);
    }

    /** Shortcut: a pass-through message whose content is the given JSON. */
    public static int deliverPassThrough(Context context, String contentJson) {
        return deliverMessage(context, PASS_THROUGH, new MiPushMessage(contentJson));
    }

    static int deliver(Context context, String kind, Serializable message) {
        final Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        List<Class<?>> receivers = appReceivers(app);
        if (receivers.isEmpty()) {
            Log.w(TAG, "no receiver extending PushMessageReceiver declared in " + app.getPackageName());
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (final Class<?> type : receivers) {
            final Intent intent = new Intent(PushMessageReceiver.ACTION);
            intent.setClassName(app.getPackageName(), type.getName());
            intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
            intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
            main.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        BroadcastReceiver r = (BroadcastReceiver) type.getDeclaredConstructor().newInstance();
                        r.onReceive(app, intent);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot create " + type.getName(), e);
                    }
                }
            });
        }
        return receivers.size();
    }

    /** Receivers declared for the context's package that extend PushMessageReceiver. */
    static List<Class<?>> appReceivers(Context context) {
        List<Class<?>> found = new ArrayList<>();
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e) {
            return found;
        }
        if (info.receivers == null) {
            return found;
        }
        for (ActivityInfo receiver : info.receivers) {
            try {
                Class<?> type = Class.forName(receiver.name, false, context.getClassLoader());
                if (PushMessageReceiver.class.isAssignableFrom(type)
                        && !Modifier.isAbstract(type.getModifiers())) {
                    found.add(type);
                }
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "declared receiver not found: " + receiver.name);
            }
        }
        return found;
    }
}

// Stand-in, in this project, for the Huawei push SDK (com.huawei.android.pushagent): token and tags.
// No push server: requestToken answers with a generated token, and payloads/events reach the app
// only when a test hands one in (deliverPushMsg / deliverEvent). Everything goes to every receiver
// the app declares (AndroidManifest.xml) that extends PushEventReceiver, a fresh instance each
// time, posted to the main looper (idle it in tests).
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.android.pushagent.api.PushEventReceiver;

import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class PushManager {
    private static final String TAG = "HwPushManager";

    private static final Map<String, String[]> TOKENS = new HashMap<>(); // package -> {token, belongId}
    private static final List<String> TOKEN_REQUESTS = new ArrayList<>();
    private static final List<Map<String, String>> TAGS = new ArrayList<>();

    private PushManager() {
    }

    /**
     * Hands a token (stable per package) to the app receiver's onToken, with extras "belongId".
     */
    public static void requestToken(Context context) {
        String packageName = context.getPackageName();
        String[] token;
        synchronized (PushManager.class) {
            token = TOKENS.get(packageName);
            if (token == null) {
                token = new String[] {UUID.randomUUID().toString().replace("-", ""),
                        String.valueOf(1 + new Random().nextInt(999))};
                TOKENS.put(packageName, token);
            }
            TOKEN_REQUESTS.add(token[0]);
        }
        Bundle extras = new Bundle();
        extras.putString("belongId", token[1]);
        Intent intent = new Intent(PushEventReceiver.ACTION);
        intent.putExtra(PushEventReceiver.EXTRA_KIND, "token");
        intent.putExtra(PushEventReceiver.EXTRA_TOKEN, token[0]);
        intent.putExtra(PushEventReceiver.EXTRA_BUNDLE, extras);
        deliver(context, intent);
    }

    /** Records the tags. */
    public static void setTags(Context context, Map<String, String> tags) {
        synchronized (PushManager.class) {
            TAGS.add(tags == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(tags));
        }
    }

    // ---- test hooks ----

    /** Tokens handed out by requestToken, one per call, oldest first. */
    public static synchronized List<String> tokenRequests() {
        return Collections.unmodifiableList(new ArrayList<>(TOKEN_REQUESTS));
    }

    /** Every setTags call, oldest first. */
    public static synchronized List<Map<String, String>> tags() {
        return Collections.unmodifiableList(new ArrayList<>(TAGS));
    }

    public static synchronized void reset() {
        TOKENS.clear();
        TOKEN_REQUESTS.clear();
        TAGS.clear();
    }

    /** Hands a pass-through payload (sent as UTF-8 bytes) to onPushMsg. Returns receivers reached. */
    public static int deliverPushMsg(Context context, String json, Bundle extras) {
        Intent intent = new Intent(PushEventReceiver.ACTION);
        intent.putExtra(PushEventReceiver.EXTRA_KIND, "msg");
        intent.putExtra(PushEventReceiver.EXTRA_MSG, json.getBytes(StandardCharsets.UTF_8));
        intent.putExtra(PushEventReceiver.EXTRA_BUNDLE, extras == null ? new Bundle() : extras);
        return deliver(context, intent);
    }

    /**
     * Hands an event to onEvent. Extras the app reads: "pushNotifyId" (int), "pushMsg" (String),
     * "reportType" (int), "isReportSuccess" (boolean). Returns receivers reached.
     */
    public static int deliverEvent(Context context, PushReceiver.Event event, Bundle extras) {
        Intent intent = new Intent(PushEventReceiver.ACTION);
        intent.putExtra(PushEventReceiver.EXTRA_KIND, "event");
        intent.putExtra(PushEventReceiver.EXTRA_EVENT, event.name());
        intent.putExtra(PushEventReceiver.EXTRA_BUNDLE, extras == null ? new Bundle() : extras);
        return deliver(context, intent);
    }

    private static int deliver(Context context, Intent template) {
        final Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        List<Class<?>> receivers = appReceivers(app);
        if (receivers.isEmpty()) {
            Log.w(TAG, "no receiver extending PushEventReceiver declared in " + app.getPackageName());
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (final Class<?> type : receivers) {
            final Intent intent = new Intent(template);
            intent.setClassName(app.getPackageName(), type.getName());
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

    /** Receivers declared for the context's package that extend PushEventReceiver. */
    private static List<Class<?>> appReceivers(Context context) {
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
                if (PushEventReceiver.class.isAssignableFrom(type)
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

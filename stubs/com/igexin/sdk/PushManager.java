// Stand-in, in this project, for the Getui push SDK (com.igexin.sdk): registration only.
// No push server: initialize records the registration with a client id (stable per package).
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    /** One initialize call. */
    public static final class Registration {
        public final String packageName;
        public final String clientId;

        Registration(String packageName, String clientId) {
            this.packageName = packageName;
            this.clientId = clientId;
        }

        @Override
        public String toString() {
            return "Registration{package=" + packageName + ", clientId=" + clientId + "}";
        }
    }

    private final Map<String, String> clientIds = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        String packageName = context.getPackageName();
        String cid = clientIds.get(packageName);
        if (cid == null) {
            // Made at once from a random UUID and kept per package; the real Getui SDK gets the
            // client id from its server after registering, so its getClientid can stay null
            // meanwhile.
            cid = UUID.randomUUID().toString().replace("-", "");
            clientIds.put(packageName, cid);
        }
        registrations.add(new Registration(packageName, cid));
    }

    /** The client id of the context's package, or null before initialize. */
    public synchronized String getClientid(Context context) {
        return clientIds.get(context.getPackageName());
    }

    // ---- test hooks ----

    public synchronized List<Registration> registrations() {
        return Collections.unmodifiableList(new ArrayList<>(registrations));
    }

    public synchronized void reset() {
        clientIds.clear();
        registrations.clear();
    }
}

// Stand-in, in this project, for the Xiaomi push SDK (com.xiaomi.mipush.sdk): the result of a command.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String command;
    private final ArrayList<String> arguments;
    private final long resultCode;
    private final String reason;

    public MiPushCommandMessage(String command, List<String> arguments, long resultCode, String reason) {
        this.command = command;
        this.arguments = arguments == null ? new ArrayList<String>() : new ArrayList<>(arguments);
        this.resultCode = resultCode;
        this.reason = reason;
    }

    /** Command name, e.g. "register". */
    public String a() {
        return command;
    }

    /** Command arguments (for "register": the registration id). */
    public List<String> b() {
        return Collections.unmodifiableList(arguments);
    }

    /** Result code; 0 = success. */
    public long c() {
        return resultCode;
    }

    /** Reason text, or null. */
    public String d() {
        return reason;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + arguments
                + ", resultCode=" + resultCode + ", reason=" + reason + "}";
    }
}

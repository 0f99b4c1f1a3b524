// Stand-in, in this project, for the Xiaomi push SDK (com.xiaomi.mipush.sdk): a pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String content;
    private final String alias;
    private final String topic;

    /** A message whose content is the payload (JSON: title, description, key_type, key_value). */
    public MiPushMessage(String content) {
        this(content, null, null);
    }

    public MiPushMessage(String content, String alias, String topic) {
        this.content = content;
        this.alias = alias;
        this.topic = topic;
    }

    /** Content (the payload). */
    public String c() {
        return content;
    }

    /** Alias the message was sent to, or null. */
    public String d() {
        return alias;
    }

    /** Topic the message was sent to, or null. */
    public String e() {
        return topic;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", alias=" + alias + ", topic=" + topic + "}";
    }
}

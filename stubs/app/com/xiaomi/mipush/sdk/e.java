/*
 * Stand-in for the Xiaomi push SDK's message (obfuscated name e; not available here):
 * c() the message id, d() the alias it was sent to, e() the topic it was sent to.
 */
package com.xiaomi.mipush.sdk;

public class e {
    private final String messageId;
    private final String alias;
    private final String topic;

    public e(String messageId, String alias, String topic) {
        this.messageId = messageId;
        this.alias = alias;
        this.topic = topic;
    }

    public String c() {
        return messageId;
    }

    public String d() {
        return alias;
    }

    public String e() {
        return topic;
    }
}

/*
 * Stand-in for the Xiaomi push SDK's message com.xiaomi.mipush.sdk.MiPushMessage (not available
 * here): getMessageId(), getAlias() the alias it was sent to, getTopic() the topic it was sent to.
 */
package com.xiaomi.mipush.sdk;

/**
 * Carries no content, unlike the SDK's.
 */
public class MiPushMessage {
    private final String messageId;
    private final String alias;
    private final String topic;

    public MiPushMessage(String messageId, String alias, String topic) {
        this.messageId = messageId;
        this.alias = alias;
        this.topic = topic;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getAlias() {
        return alias;
    }

    public String getTopic() {
        return topic;
    }
}

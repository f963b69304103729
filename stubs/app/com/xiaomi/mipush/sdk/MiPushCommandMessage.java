/*
 * Stand-in for the Xiaomi push SDK's command result com.xiaomi.mipush.sdk.MiPushCommandMessage (not
 * available here): getCommand(), its getCommandArguments(), getResultCode() (0 = success).
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
    private final String command;
    private final List<String> args;
    private final long result;

    public MiPushCommandMessage(String command, List<String> args, long result) {
        this.command = command;
        this.args = args;
        this.result = result;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return args;
    }

    public long getResultCode() {
        return result;
    }
}

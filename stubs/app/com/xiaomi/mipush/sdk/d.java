/*
 * Stand-in for the Xiaomi push SDK's command result (obfuscated name d; not available here):
 * a() the command, b() its arguments, c() the result code (0 = success).
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class d {
    private final String command;
    private final List<String> args;
    private final long result;

    public d(String command, List<String> args, long result) {
        this.command = command;
        this.args = args;
        this.result = result;
    }

    public String a() {
        return command;
    }

    public List<String> b() {
        return args;
    }

    public long c() {
        return result;
    }
}

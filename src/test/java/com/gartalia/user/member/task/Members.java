package com.gartalia.user.member.task;

import static org.junit.Assert.assertEquals;

import com.gartalia.sweedee.downloadinterface.Engines;
import com.gartalia.user.member.provider.MemberInfo;

import standin.StandInServer;

/** Test helper: makes registered and signed-in users through the stand-in server. */
public final class Members {
    private Members() {
    }

    /** Registers a new account through UserManager; returns its mobile number (the account). */
    public static String register(String password) {
        StandInServer.ensureStarted();
        // "139" followed by nanoTime modulo 10^8, for example 13912345678. Leading zeros drop, so
        // the number can be shorter.
        final String mobile = "139" + (System.nanoTime() % 100000000L);
        // -1 means no reply yet; the first event stores its code.
        final int[] code = {-1};
        MemberTaskListener l = new MemberTaskListener() {
            @Override
            public boolean onMemberEvent(int errorCode, MemberInfo info, Object extra) {
                code[0] = errorCode;
                return true;
            }
        };
        UserManager um = UserManager.getInstance();
        um.addMemberTaskListener(l);
        um.register("86", mobile, password);
        Engines.await(() -> code[0] != -1);
        // Removed so later events do not reach this listener.
        um.removeMemberTaskListener(l);
        // 0 is the success code.
        assertEquals(0, code[0]);
        return mobile;
    }

    /** A new account, signed in. */
    public static String signIn() {
        String mobile = register("secret");
        // Uses the same password that register was given.
        UserManager.getInstance().login(mobile, "secret");
        Engines.await(() -> UserManager.getInstance().isLoggedIn());
        return mobile;
    }
}

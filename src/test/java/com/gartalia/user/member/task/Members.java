package com.gartalia.user.member.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gartalia.user.member.provider.MemberInfo;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helper: waits for replies from the stand-in server, and makes a signed-in user. */
public final class Members {
    private Members() {
    }

    /** Idles the main looper until the condition holds (15 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers a new account through UserManager; returns its mobile number (the account). */
    public static String register(String password) {
        StandInServer.ensureStarted();
        final String mobile = "139" + (System.nanoTime() % 100000000L);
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
        await(() -> code[0] != -1);
        um.removeMemberTaskListener(l);
        assertEquals(0, code[0]);
        return mobile;
    }

    /** A new account, signed in. */
    public static String signIn() {
        String mobile = register("secret");
        UserManager.getInstance().login(mobile, "secret");
        await(() -> UserManager.getInstance().isLoggedIn());
        return mobile;
    }
}

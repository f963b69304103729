/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (part of the Unity engine's classes.jar, not
 * available here). There is no VR scene: UnitySendMessage records and prints each message the app
 * sends to it (game object, method, argument), so a run or a test shows what VR mode was told.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** The activity hosting the scene, as Unity scripts reach it. */
    public static Activity currentActivity;

    private static final List<String[]> sMessages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        synchronized (sMessages) {
            sMessages.add(new String[]{gameObject, method, arg});
        }
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + arg + ")");
    }

    /** The messages received so far, oldest first, each {game object, method, argument}. */
    public static List<String[]> getMessages() {
        synchronized (sMessages) {
            return new ArrayList<String[]>(sMessages);
        }
    }

    /** The argument of the latest message to that method, or null if none came. */
    public static String lastArg(String method) {
        synchronized (sMessages) {
            for (int i = sMessages.size() - 1; i >= 0; i--) {
                if (sMessages.get(i)[1].equals(method)) {
                    return sMessages.get(i)[2];
                }
            }
        }
        return null;
    }
}

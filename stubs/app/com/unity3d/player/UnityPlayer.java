/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (part of the Unity engine's classes.jar, not
 * available here). There is no VR scene: UnitySendMessage records and prints each message the app
 * sends to it (game object, method, argument), so a run or a test shows what VR mode was told.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * currentActivity is never set here; Unity's player sets it.
 */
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
}

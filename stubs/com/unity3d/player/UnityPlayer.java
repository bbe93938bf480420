/*
 * Stand-in for the Unity engine's UnityPlayer (the host program, not rebuilt). It keeps the
 * current activity and, in place of the engine's scripts, records and prints each message sent to
 * a game object so a run or a test can read it back.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as {gameObject, methodName, message}, oldest first. */
    public static final List<String[]> SENT = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        synchronized (SENT) {
            SENT.add(new String[] {gameObject, methodName, message});
        }
        System.out.println("Unity <- " + gameObject + "." + methodName + "(" + message + ")");
    }
}

/*
 * Stand-in for the Unity engine (not rebuilt here): a message to the game's scripts is one log
 * line under TAG, "Object.Method(argument)".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        Log.i(TAG, gameObject + "." + method + "(" + argument + ")");
    }
}

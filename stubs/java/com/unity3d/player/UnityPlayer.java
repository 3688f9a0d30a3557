// Stand-in for the Unity engine's UnityPlayer: messages to the game's scripts are logged (tag "Unity").
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}

// Stand-in for the Unity engine's UnityPlayer: holds the current activity and logs each
// UnitySendMessage delivery (tag "UnityPlayer") so tests can read it back.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        Log.d("UnityPlayer", object + "." + method + ":" + message);
    }
}

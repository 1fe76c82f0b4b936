package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which can't be had outside a Unity build. It holds the
 * activity that the game runs in and logs each message that the plug-in sends to a game object,
 * under the tag "Unity", so that a run shows what the game's script receives.
 */
public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(\"" + message + "\")");
	}
}

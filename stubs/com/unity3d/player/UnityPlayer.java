package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine, which is not here: a message sent to a game object is written to
 * the log under the tag "Unity", so that a run can read what reached the engine.
 */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		// Only logs here; Unity runs the object's method.
		Log.i("Unity", gameObject + "." + methodName + " " + message);
	}
}

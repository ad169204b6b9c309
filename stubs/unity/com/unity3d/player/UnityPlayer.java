/*
 * Stand-in for Unity's UnityPlayer, the host that loads this plug-in: not Unity's code.
 * It logs each message under the tag "Unity" instead of handing it to a game object.
 * The game's Unity supplies the real class; the plug-in jar leaves this one out.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}

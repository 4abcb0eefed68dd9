// Stand-in for the Unity engine's UnityPlayer: not the engine, only the members the plug-ins call.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

   /** The running game's activity, set when the activity makes its UnityPlayer. */
   public static Activity currentActivity;

   public UnityPlayer(Activity activity) {
      currentActivity = activity;
   }

   /** The engine delivers arg to method of the named game object; here the message is logged. */
   public static void UnitySendMessage(String objectName, String methodName, String arg) {
      Log.i("Unity", "UnitySendMessage " + objectName + "." + methodName + "(" + arg + ")");
   }
}

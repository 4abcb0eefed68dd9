/*
 * Remembers a Unity object name and method name, and forwards a string argument to that method
 * through UnitySendMessage.
 */
package com.mt.jumpext;

import com.unity3d.player.UnityPlayer;

public class JumpUnityCallback {

   public final String objectName;
   public final String methodName;

   public JumpUnityCallback(String objectName, String methodName) {
      this.objectName = objectName;
      this.methodName = methodName;
   }

   public void invoke(String arg) {
      UnityPlayer.UnitySendMessage(objectName, methodName, arg);
   }
}
